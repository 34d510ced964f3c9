/*
 * Holds a serializable description of one HTTP call and turns it into an Apache HttpClient request
 * once buildRequest receives a base URL. The description covers the method, query parameters,
 * headers, path suffix and an optional body entity. Parameters keep their order and may repeat,
 * while a header name set twice keeps its last value. The entity is transient and is written by
 * writeObject as raw bytes plus content type, so readObject restores any body as a BasicHttpEntity
 * whatever its original class.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;

/**
 * Client側のHTTPリクエストを抽象化している。
 */
public final class ApiRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * リクエストのBodyに設定するエンティティ
	 */
	private transient HttpEntity entity;

	private String method;

	/**
	 * Sent as the query string for every method, POST included.
	 */
	private ArrayList<NameValue<String, String>> params = new ArrayList<NameValue<String, String>>();

	/**
	 * ConcurrentHashMap rejects null keys and values, so addHeader with a null argument throws
	 * NullPointerException; iteration order is not insertion order.
	 */
	private ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<String, String>();

	/**
	 * Placed between the base URL and the query string; this class has no setter for it.
	 */
	private String pathSuffix = "";

	public final void setEntity(final HttpEntity entity) {
		this.entity = entity;
	}

	public final HttpEntity getEntity() {
		return entity;
	}

	public final String getPathSuffix() {
		return pathSuffix;
	}

	public final void addParam(final String key, final String value) {
		this.params.add(new NameValue<String, String>(key, value));
	}

	/**
	 * Returns the live list, so additions by the caller reach buildRequest.
	 */
	public final ArrayList<NameValue<String, String>> getParams() {
		return params;
	}

	/**
	 * HTTPのHeaderを設定する。
	 */
	public final void addHeader(final String key, final String value) {
		headers.put(key, value);
	}

	/**
	 * HTTPのメソッドを定義する。
	 * 
	 * @param method
	 *            GET、POSTなど
	 */
	public final void setMethod(final String method) {
		this.method = method;
	}

	public final String getMethod() {
		// Only a null method reads as "GET". buildRequest compares the raw field, so an
		// unrecognized name such as "PATCH" or "post" is also sent as GET.
		return this.method == null ? "GET" : this.method; //$NON-NLS-1$
	}

	public final HttpUriRequest buildRequest(final String base) {
		StringBuffer url = new StringBuffer(base);
		url.append(this.pathSuffix);
		// Example: params (a,"x y") and (b,"1") give base + suffix + "?a=x+y&b=1".
		if (this.params != null && this.params.size() != 0) {
			url.append("?"); //$NON-NLS-1$
			try {
				url.append(this.encodeParams());
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(
						"Unsupported encoding used while encoding"); //$NON-NLS-1$
			}
		}

		// Create HTTP request based on API Call and method type specified
		HttpUriRequest httpRequest;
		// Only POST and PUT carry the entity; DELETE and GET drop it.
		if ("POST".equals(this.method)) { //$NON-NLS-1$
			httpRequest = attachEntity(new HttpPost(url.toString()),
					this.entity);
		} else if ("PUT".equals(this.method)) { //$NON-NLS-1$
			httpRequest = attachEntity(new HttpPut(url.toString()), this.entity);
		} else if ("DELETE".equals(this.method)) { //$NON-NLS-1$
			httpRequest = new HttpDelete(url.toString());
		} else {
			// Default GET
			httpRequest = new HttpGet(url.toString());
		}

		// Add headers if there are any
		if (headers.size() > 0) {
			Iterator<Map.Entry<String, String>> it = headers.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> header = it.next();
				// setHeader replaces any header of the same name already on the request.
				httpRequest.setHeader(header.getKey(), header.getValue());
			}
		}

		return httpRequest;
	}

	private String encodeParams() throws UnsupportedEncodingException {
		StringBuilder buffer = new StringBuilder();
		Iterator<NameValue<String, String>> it = params.iterator();
		while (it.hasNext()) {
			NameValue<String, String> param = it.next();
			// A null name or value makes URLEncoder.encode throw NullPointerException.
			buffer.append(URLEncoder.encode(param.name, "UTF-8")); //$NON-NLS-1$
			buffer.append("="); //$NON-NLS-1$
			buffer.append(URLEncoder.encode(param.value, "UTF-8")); //$NON-NLS-1$
			buffer.append("&"); //$NON-NLS-1$
		}
		// Removes the trailing "&". buildRequest calls this only for a non-empty list, since an
		// empty buffer would make deleteCharAt throw.
		buffer.deleteCharAt(buffer.length() - 1);
		return buffer.toString();
	}

	private static HttpEntityEnclosingRequestBase attachEntity(
			final HttpEntityEnclosingRequestBase httpRequest,
			final HttpEntity entity) {
		if (entity != null) {
			httpRequest.setEntity(entity);
		}
		return httpRequest;
	}

	private void writeObject(final ObjectOutputStream out)
			throws IOException {
		// The extra data follows the default fields in a fixed order: a byte array or null marker,
		// then the content type only when bytes were written. readObject must read them in the
		// same order. An entity without a content type fails here with NullPointerException.
		out.defaultWriteObject();

		if (this.entity != null) {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			this.entity.writeTo(bs);
			out.writeObject(bs.toByteArray());
			bs.close();
			out.writeUTF(this.entity.getContentType().getValue());
		} else {
			out.writeObject(null);
		}
	}

	private void readObject(final ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		in.defaultReadObject();

		byte[] rawData = (byte[]) in.readObject();
		if (rawData != null) {
			this.entity = new BasicHttpEntity();
			((BasicHttpEntity) this.entity).setContentType(in.readUTF());
			ByteArrayInputStream bs = new ByteArrayInputStream(rawData);
			((BasicHttpEntity) this.entity).setContent(bs);
			// Closing a ByteArrayInputStream has no effect, so the content stays readable; the
			// content length is left unknown.
			bs.close();
		}
	}
}
