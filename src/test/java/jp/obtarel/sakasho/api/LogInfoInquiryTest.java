package jp.obtarel.sakasho.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logs, information, inquiries, support-site URLs and questionnaires. */
@RunWith(RobolectricTestRunner.class)
public class LogInfoInquiryTest {
    private final Sdk sdk = new Sdk();

    @Before
    public void signIn() throws Exception {
        sdk.signIn();
        Sdk.server.store("/v1/log/settings",
                "{\"verbosity\":30,\"verbosity_map\":{\"battle\":10,\"shop\":100,\"debug\":50}}");
    }

    /**
     * Builds a log entry by setting its public label and jsonData fields.
     */
    private static SakashoLogData log(String label, String json) {
        SakashoLogData data = new SakashoLogData();
        data.label = label;
        data.jsonData = json;
        return data;
    }

    @Test
    public void logsAreFilteredByVerbosityAndLabel() throws Exception {
        // Of the three entries battle, debug and shop, only two are posted, with shop second, so
        // the debug entry is filtered out under these settings.
        SakashoLog.sendLog(new SakashoLogData[] { log("battle", "{\"win\":1}"), log("debug", "{\"x\":1}"),
                log("shop", "{\"item\":7}") }, sdk, sdk);
        sdk.ok();
        assertEquals("POST /v1/log/multi", Sdk.server.lastRequest);
        JSONObject sent = new JSONObject(Sdk.server.stored("/v1/log/multi"));
        assertEquals(2, sent.getJSONArray("logs").length());
        assertEquals("shop", sent.getJSONArray("logs").getJSONObject(1).getString("label"));

        // A lone debug log is filtered out, so ok() gets an empty result. An unknown label gives
        // unknown_log_label, and a body that is not JSON gives invalid_log_json.
        SakashoLog.sendLog("debug", "{\"x\":1}", sdk, sdk);
        assertEquals(0, sdk.ok().length());
        SakashoLog.sendLog("unknown", "{}", sdk, sdk);
        assertEquals("unknown_log_label", sdk.error().getErrorCode());
        SakashoLog.sendLog("battle", "not json", sdk, sdk);
        assertEquals("invalid_log_json", sdk.error().getErrorCode());
        SakashoLogData[] eleven = new SakashoLogData[11];
        java.util.Arrays.fill(eleven, log("battle", "{}"));
        String before = Sdk.server.lastRequest;
        // Eleven entries are refused with too_many_logs before any request is made, so lastRequest
        // stays the same.
        SakashoLog.sendLog(eleven, sdk, sdk);
        assertEquals("too_many_logs", sdk.error().getErrorCode());
        assertEquals(before, Sdk.server.lastRequest);
    }

    @Test
    public void hadoopLogsCarryDeviceData() throws Exception {
        // Posts to /v1/hadoop_log/multi with the label as event_id and a device_data block whose
        // platform is Java. The id "_reserved" is refused with invalid_event_id.
        SakashoHadoopLog.sendLogToHadoop("login", "{\"day\":3}", sdk, sdk);
        sdk.ok();
        JSONObject sent = new JSONObject(Sdk.server.stored("/v1/hadoop_log/multi"));
        assertEquals("login", sent.getJSONArray("logs").getJSONObject(0).getString("event_id"));
        assertEquals("Java", sent.getJSONObject("device_data").getString("platform"));
        SakashoHadoopLog.sendLogToHadoop("_reserved", "{}", sdk, sdk);
        assertEquals("invalid_event_id", sdk.error().getErrorCode());
        SakashoHadoopLogData[] eleven = new SakashoHadoopLogData[11];
        java.util.Arrays.fill(eleven, new SakashoHadoopLogData());
        // Every slot holds the same empty entry, so the count check has to fail before any content
        // is examined.
        SakashoHadoopLog.sendLogToHadoop(eleven, sdk, sdk);
        assertEquals("too_many_logs", sdk.error().getErrorCode());
    }

    @Test
    public void informationInquiriesAndQuestionnaires() throws Exception {
        Sdk.server.store("/v2/information/5", "{\"title\":\"maintenance\"}");
        SakashoInformation.getInformationRecord(5, sdk, sdk);
        assertEquals("maintenance", sdk.ok().getString("title"));
        SakashoInformation.getInformation(1, 10, sdk, sdk);
        sdk.ok();
        // Paging goes out as the page and ipp query values.
        assertEquals("GET /v2/information?page=1&ipp=10", Sdk.server.lastRequest);

        SakashoInquiry.sendInquiry("Lost item", "My sword is gone", null, sdk, sdk);
        assertEquals("Lost item", sdk.ok().getString("subject"));
        SakashoInquiry.getInquiryResponses(1, 10, sdk, sdk);
        sdk.ok();
        assertEquals("GET /v1/inquiry?page=1&ipp=10", Sdk.server.lastRequest);
        SakashoInquiry.getInquiryResponse(3, sdk, sdk);
        sdk.ok();
        // State.ALREADY_READ comes back as flag 1. A raw status of 2 ends in bad_request.
        SakashoInquiry.setInquiryResponseStatus(3, SakashoInquiry.State.ALREADY_READ, sdk, sdk);
        assertEquals(1, sdk.ok().getInt("flag"));
        SakashoInquiry.setInquiryResponseStatus(3, 2, sdk, sdk);
        assertEquals("bad_request", sdk.error().getErrorCode());

        Sdk.server.store("/v1/questionnaires", "{\"questionnaires\":[{\"id\":1},{\"id\":2}]}");
        SakashoQuestionnaire.getQuestionnaireList(sdk, sdk);
        assertEquals(2, sdk.ok().getJSONArray("questionnaires").length());
    }

    @Test
    public void supportSiteUrlsCarryTokenAndDeviceQuery() throws Exception {
        SakashoSupportSite.getInformationURL(sdk, sdk);
        String url = sdk.ok().getString("url_with_token");
        // The information URL appends a temporary token and the app version, OS, OS version and
        // model as query values. With requireGameToken set, the template URL carries
        // game_temporary_token instead, and the flag is reset in finally.
        assertTrue(url, url.matches("https://localhost:\\d+/web/information\\?sss_temporary_token=tmp\\d+-[-0-9a-f]+"
                + "&_app_version=.*&_os=android&_os_version=.*&_model_name=.*"));
        Sdk.server.requireGameToken = true;
        try {
            SakashoSupportSite.getCommonTemplateURL("help", sdk, sdk);
            url = sdk.ok().getString("url_with_token");
            assertTrue(url, url.contains("/web/templates/help?game_temporary_token=tmp"));
        } finally {
            Sdk.server.requireGameToken = false;
        }
    }
}
