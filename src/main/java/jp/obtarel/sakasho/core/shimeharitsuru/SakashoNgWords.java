/*
 * Offers NG-word checks two ways: server calls that build a request and leave the response to a
 * CookedResponseDelegate, and a local validator held in native code. loadDictionaries checks its
 * inputs, parses the word and token lists, and initializes the native validator. validateText
 * depends on that initialization, and shutdown releases it. The three native calls run under the
 * class lock. Local outcomes reach the listener through ErrorSender or as onSuccess with status
 * 200, an empty header array and StringUtil.EMPTY_JSON_BYTES.
 */
package jp.obtarel.sakasho.core.shimeharitsuru;

import java.io.File;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorCode;
import unnamed.ErrorSender;
import unnamed.HttpHeader;
import unnamed.ResponseListener;
import unnamed.StringUtil;
import unnamed.Validator;

public class SakashoNgWords {
	private static final String TAG = SakashoNgWords.class.getSimpleName();

	private SakashoNgWords() {
	}

	public static void getNgWords(ResponseListener listener) {
		SakashoRequest request = new SakashoRequest();
		// Sends no body; parsing and callbacks are left to the delegate.
		request.setApiPath("/v1/ng_words");

		request.send(new CookedResponseDelegate(listener));
	}

	public static void validateNgWords(Map<String, String> targets,
			ResponseListener listener) {
		// A null or empty map is rejected before any request is built.
		if (targets == null || targets.size() == 0) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_PARAMETER, null);
			return;
		}

		JSONObject postData = new JSONObject();
		// The map's entries become the "targets" object, so {name=foo} is posted as
		// {"targets":{"name":"foo"}}.
		JSONObject jsonTargets = new JSONObject(targets);

		try {
			postData.put("targets", jsonTargets);
		} catch (JSONException e) {
			ErrorSender.sendError(listener, "System error");
			return;
		}

		SakashoRequest request = new SakashoRequest();
		request.setApiPath("/v1/ng_word_validation")
				.setHttpMethod(1)
				.setRequestBody(new CookedRequestBody(postData.toString()));

		request.send(new CookedResponseDelegate(listener));
	}

	/**
	 * Ng-word validation APIに必要なデータの読み込みを行う。
	 * <p/>
	 * システム辞書データが置かれているディレクトリ、ユーザ辞書ファイル、
	 * NGワード情報とNGトークン情報がJSONで記載された文字列を
	 * ネイティブ側に渡して、検証器の初期化処理を行う。
	 * この処理が完了しないと検証器は動作しない。
	 * <p/>
	 * <table border="1">
	 * <caption>Sample JSON</caption><tbody><tr>
	 * <td>
	 * {<br>
	 * <span style="padding-left:1em">"ng_words":[</span><br>
	 * <span style="padding-left:2em">"word1",</span><br>
	 * <span style="padding-left:2em">"word2",</span><br>
	 * <span style="padding-left:2em">...</span><br>
	 * <span style="padding-left:1em">],</span><br>
	 * <span style="padding-left:1em">"ng_tokens":[</span><br>
	 * <span style="padding-left:2em">"token1",</span><br>
	 * <span style="padding-left:2em">"token2",</span><br>
	 * <span style="padding-left:2em">...</span><br>
	 * <span style="padding-left:1em">]</span><br>
	 * }
	 * </td>
	 * </tr></tbody></table>
	 * <p/>
	 *
	 * @param systemDic システム辞書データが置かれているディレクトリ
	 * @param userDic   ユーザ辞書ファイル。null/空文字の場合は使用しない
	 * @param ngWords   NGワード情報とNGトークン情報のJSONデータ
	 * @param listener  コールバック処理
	 */
	public static void loadDictionaries(String systemDic, String userDic,
			String ngWords, ResponseListener listener) {
		try {
			// Either string failing Validator.checkString, which signals by
			// IllegalArgumentException, gives INVALID_PARAMETER with no detail.
			Validator.checkString(systemDic);
			Validator.checkString(ngWords);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_PARAMETER, null);
			return;
		}

		File dictionariesDir = new File(systemDic);
		// File.canRead is false for a path that does not exist, so a missing path is reported with
		// the "Cannot read" message.
		if (!dictionariesDir.canRead()) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_PARAMETER,
					"systemDic: Cannot read");
			return;
		}
		if (!dictionariesDir.exists()) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_PARAMETER,
					"systemDic: Directory not found");
			return;
		}
		if (!dictionariesDir.isDirectory()) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_PARAMETER,
					"systemDic MUST be directory");
			return;
		}

		File dictionaryFile;
		// The user dictionary is optional; an empty string is turned into null, so the native side
		// sees one form for "none".
		if (userDic != null && userDic.length() > 0) {
			dictionaryFile = new File(userDic);
			if (!dictionaryFile.canRead()) {
				ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_PARAMETER,
						"userDic: Cannot read");
				return;
			}
			if (!dictionaryFile.exists()) {
				ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_PARAMETER,
						"userDic: File not found");
				return;
			}
			if (!dictionaryFile.isFile()) {
				ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_PARAMETER,
						"userDic MUST be file");
				return;
			}
		} else {
			userDic = null;
		}

		try {
			String[] jsonNgWords = null;
			JSONObject obj = new JSONObject(ngWords);
			// isNull is true for a missing key or JSON null, so {"ng_tokens":["a"]} loads no words
			// and one token. A present non-array value such as "ng_words":"x" is rejected.
			if (obj.isNull("ng_words")) {
				jsonNgWords = new String[0];
			} else {
				if (!(obj.opt("ng_words") instanceof JSONArray)) {
					ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_PARAMETER, null);
					return;
				}

				JSONArray array = obj.getJSONArray("ng_words");

				jsonNgWords = new String[array.length()];
				for (int i = 0; i < jsonNgWords.length; i++) {
					jsonNgWords[i] = array.getString(i);
				}
			}

			// Unlike "ng_words", "ng_tokens" is required. If it is missing or not an array,
			// getJSONArray throws JSONException, which is reported as INVALID_PARAMETER.
			JSONArray array = obj.getJSONArray("ng_tokens");
			String[] jsonNgTokens = new String[array.length()];
			for (int i = 0; i < jsonNgTokens.length; i++) {
				jsonNgTokens[i] = array.getString(i);
			}

			// The class lock is shared with validateText and shutdown, so initialization, checking
			// and release of the native validator never overlap.
			synchronized (SakashoNgWords.class) {
				initializeValidator(systemDic, userDic, jsonNgWords,
						jsonNgTokens);
			}
		} catch (JSONException existence) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_PARAMETER, null);
			return;
		} catch (Exception exception) {
			// Exceptions thrown by the native initializer land here as UNEXPECTED_ERROR with their
			// message.
			ErrorSender.sendErrorCode(listener, ErrorCode.UNEXPECTED_ERROR,
					exception.getMessage());
			return;
		}

		listener.onSuccess(200, new HttpHeader[0], StringUtil.EMPTY_JSON_BYTES);
	}

	/**
	 * Ng-word validation　APIを用いて、指定された文字列をチェックする
	 *
	 * @param target チェックする対象を入れる。nullだとエラーになる。
	 * @param listener 文字列にNGワードが存在しなければ成功、その他はエラーが返される
	 */
	public static void validateText(String target, ResponseListener listener) {
		// Only null is rejected; an empty string is passed to the validator.
		if (target == null) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_PARAMETER, null);
			return;
		}
		try {
			boolean result = false;

			synchronized (SakashoNgWords.class) {
				result = validateWithValidator(target.toString());
			}

			// true means no NG word was found.
			if (result) {
				listener.onSuccess(200, new HttpHeader[0],
						StringUtil.EMPTY_JSON_BYTES);
			} else {
				ErrorSender.sendErrorCode(listener, ErrorCode.NG_WORD_FOUND, null);
			}
		} catch (Exception exception) {
			ErrorCode code = ErrorCode.VALIDATOR_ERROR;

			String detailMessage = null;

			// An exception whose message equals VALIDATOR_ERROR's own message text is reported as
			// that code without detail. Any other exception, including one with a null message,
			// becomes UNEXPECTED_ERROR carrying its message.
			if (!code.getMessage().equals(exception.getMessage())) {
				code = ErrorCode.UNEXPECTED_ERROR;
				detailMessage = exception.getMessage();
			}

			ErrorSender.sendErrorCode(listener, code, detailMessage);
		}
	}

	/**
	 * 辞書データの片付け。
	 */
	public static void shutdown() {
		// Takes the same lock, so it waits for a running load or validation to end.
		synchronized (SakashoNgWords.class) {
			finishValidator();
		}
	}

	private static native void initializeValidator(String systemDic,
			String userDic, String[] jsonNgWords, String[] jsonNgTokens)
			throws Exception;

	private static native boolean validateWithValidator(String strToBeChecked)
			throws Exception;

	private static native void finishValidator();

	static {
		try {
			// If the library cannot be loaded, the error is swallowed here. The failure then shows
			// up as UnsatisfiedLinkError when a native method is first called.
			System.loadLibrary("sakasho"); //$NON-NLS-1$
		} catch (UnsatisfiedLinkError e) {
			SakashoSystem.isDebugLogEnabled();
		}
	}
}
