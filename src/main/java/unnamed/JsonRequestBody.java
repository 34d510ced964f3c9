/*
 * Builds a request body from a string encoded as UTF-8, with its Content-type header replaced by a
 * JSON type after the StringEntity constructor runs.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

final public class JsonRequestBody extends StringEntity {

	public JsonRequestBody(final String jsonData)
			throws UnsupportedEncodingException {
		super(jsonData, "UTF-8");
		this.contentType = new BasicHeader("Content-type",
				"application/json; charset=utf-8"); //$NON-NLS-1$  //$NON-NLS-2$
	}

}
