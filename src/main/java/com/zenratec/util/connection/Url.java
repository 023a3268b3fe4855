package com.zenratec.util.connection;

import android.text.TextUtils;

import com.zenratec.taskmanager.io.DynamicValue;
import com.zenratec.taskmanager.io.FixedValue;
import com.zenratec.taskmanager.io.HTTPMethod;
import com.zenratec.taskmanager.io.URLDescription;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Manages the URL used for request. build a URL with method feeding.
 */
public class Url {

	public static final String ANDROID_RESPONSE_SOURCE = "X-Android-Response-Source";
	private String simpleUrl;
	protected final UrlRoot urlRoot;
	protected final UrlOption urlOption;
	/**
	 * GET parameters, headers and Cache-Control entries have no defined order. POST parameters and
	 * path segments keep insertion order.
	 */
	private final HashMap<String, DynamicValue> getParameters;
	private final HashMap<String, DynamicValue> headers;
	private final HashMap<String, String> headerCacheControl;
	private final HashMap<String, DynamicValue> postParameters;
	private final LinkedHashMap<String, String> pathParameters;
	private String additionalInfo = "";

	/**
	 * Either argument may be null. When urlRoot is null, getUrlRoot reads the root from urlOption,
	 * so both must not be null.
	 */
	private Url(UrlRoot urlRoot, UrlOption urlOption) {
		this.urlRoot = urlRoot;
		this.urlOption = urlOption;
		getParameters = new HashMap<String, DynamicValue>(5);
		headers = new HashMap<String, DynamicValue>(4);
		headerCacheControl = new HashMap<String, String>(3);
		postParameters = new LinkedHashMap<String, DynamicValue>(5);
		pathParameters = new LinkedHashMap<String, String>(5);
	}

	/**
	 * Url Type to use, you can define you own url root by implement UrlRoot.
	 * 
	 * @param urlRoot
	 */
	public Url(UrlRoot urlRoot) {
		this(urlRoot, (UrlOption) null);
	}

	/**
	 * get default url root depends on UrlOption, see
	 * {@link UrlOption#getDefaultUrl()}
	 * 
	 * @param urlOption
	 */
	public Url(UrlOption urlOption) {
		this((UrlRoot) null, urlOption);
	}

	/**
	 * by default, use the default UrlOption instance.
	 */
	public Url() {
		this(UrlOption.getInstance());
	}

	/**
	 * If you want to use an unknown url, use this method.
	 * 
	 * @param url Simple URL
	 */
	public final void setSimpleUrl(String url) {
		this.simpleUrl = url;
	}

	public final UrlType getUrlType() {
		// A Url built from an explicit root, with no option, reports PROD.
		return urlOption == null ? UrlType.PROD : urlOption.getUrlDefaultType();
	}

	public final boolean hasPostParameters() {
		return postParameters.size() > 0;
	}

	/**
	 * add path to URL, like name in /mylistform.
	 * 
	 * @param pathParameter
	 */
	public final Url addPath(String pathParameter) {
		// Keyed by the segment itself, so a repeated segment appears once, at its first position:
		// addPath("a").addPath("b").addPath("a") gives root/a/b.
		pathParameters.put(pathParameter, pathParameter);
		return this;
	}

	/**
	 * add header key=value
	 * 
	 * @param key
	 * @param value
	 */
	public final Url addHeader(String key, String value) {
		headers.put(key, new FixedValue(value));
		return this;
	}

	/**
	 * add header key=value
	 * 
	 * @param key
	 * @param dynamicValue
	 */
	public final Url addHeader(String key, DynamicValue dynamicValue) {
		headers.put(key, dynamicValue);
		return this;
	}

	/**
	 * remove header with key.
	 * 
	 * @param key
	 */
	public final Url removeHeader(String key) {
		headers.remove(key);
		return this;
	}

	/**
	 * add path parameter to path. Ex <code>
	 * 		url.addPath("names").addPathParameter("name", "value");
	 * </code> return /names/value.
	 * 
	 * @param name The first part of parameter
	 * @param value The second part of parameter
	 */
	public final Url addPathParameter(String name, String value) {
		// The name is only the map key; only the value appears in the path. Re-adding a name
		// replaces the value in its original position.
		pathParameters.put(name, value);
		return this;
	}

	/**
	 * @return the url root depending on {@link UrlOption} type
	 */
	protected final UrlRoot getUrlRoot() {
		return urlRoot == null ? urlOption.getDefaultUrl() : urlRoot;
	}

	/**
	 * @return the root of url without any path or parameter
	 * @see UrlRoot#getRootUrl()
	 */
	public final String getUrlRootPath() {
		return getUrlRoot().getRootUrl();
	}

	/**
	 * remove path parameter with key.
	 * 
	 * @param key
	 */
	public final Url removePathParameter(String key) {
		pathParameters.remove(key);
		return this;
	}

	/**
	 * add parameter to GET method.
	 * 
	 * @param parameterKey
	 * @param parameterValue
	 */
	public final Url addGetParameter(String parameterKey, String parameterValue) {
		getParameters.put(parameterKey, new FixedValue(parameterValue));
		return this;
	}

	/**
	 * add parameter to GET method.
	 * 
	 * @param parameterKey
	 * @param dynamicValue
	 */
	public final Url addGetParameter(String parameterKey, DynamicValue dynamicValue) {
		getParameters.put(parameterKey, dynamicValue);
		return this;
	}

	/**
	 * add parameter to GET method.
	 * 
	 * @param parameterKey
	 * @param parameterValue
	 */
	public final Url addGetParameter(String parameterKey, int parameterValue) {
		return addGetParameter(parameterKey, String.valueOf(parameterValue));
	}

	/**
	 * add parameter to GET method.
	 * 
	 * @param parameterKey
	 * @param parameterValue
	 */
	public final Url addGetParameter(String parameterKey, long parameterValue) {
		return addGetParameter(parameterKey, String.valueOf(parameterValue));
	}

	/**
	 * add parameter to GET method.
	 * 
	 * @param parameterKey
	 * @param date
	 */
	public final Url addGetParameter(String parameterKey, Date date) {
		// Sent in Date.toString() format.
		return addGetParameter(parameterKey, date.toString());
	}

	/**
	 * remove get parameter with key.
	 * 
	 * @param key
	 */
	public final Url removeGetParameter(String key) {
		getParameters.remove(key);
		return this;
	}

	/**
	 * add post parameter key=value.
	 * 
	 * @param key
	 * @param value
	 */
	public final Url addPostParameter(String key, String value) {
		postParameters.put(key, new FixedValue(value));
		return this;
	}

	/**
	 * add post parameter key=value.
	 * 
	 * @param key
	 * @param dynamicValue
	 */
	public final Url addPostParameter(String key, DynamicValue dynamicValue) {
		postParameters.put(key, dynamicValue);
		return this;
	}

	/**
	 * Return the post parameter with key
	 * 
	 * @param key
	 */
	public final Object getPostParameters(String key) {
		return postParameters.get(key);
	}

	/**
	 * remove post parameter with key.
	 * 
	 * @param key
	 */
	public final Url removePostParameter(String key) {
		postParameters.remove(key);
		return this;
	}

	/**
	 * Add parameter on header Cache-Control.
	 * 
	 * @param cacheControl
	 */
	public final Url addHeaderCacheControl(String cacheControl) {
		// Keyed by the directive, so duplicates collapse. addHeaderCacheControl("max-age", 60)
		// stores "max-age=60" under "max-age" and replaces any earlier max-age.
		headerCacheControl.put(cacheControl, cacheControl);
		return this;
	}

	/**
	 * Remove header cache control with cacheControl.
	 * 
	 * @param cacheControl
	 */
	public final Url removeHeaderCacheControl(String cacheControl) {
		headerCacheControl.remove(cacheControl);
		return this;
	}

	/**
	 * Add parameter on header Cache-Control key=value.
	 * 
	 * @param key The key value
	 * @param value The value
	 */
	public final Url addHeaderCacheControl(String key, int value) {
		headerCacheControl.put(key, key + "=" + value);
		return this;
	}

	/**
	 * Put GET parameter in URL.
	 * 
	 * @param parameter Must have pattern key=value.
	 * @return <code>false</code> if parameter don't follow the pattern
	 *         <code>true</code> otherwise
	 */
	public final boolean putParameter(String parameter) {
		if (!TextUtils.isEmpty(parameter)) {
			// "a=b" is accepted and "a=b=c" is rejected. "a=" is rejected because split drops the
			// trailing empty part. "=b" is accepted with an empty key.
			String[] splited = parameter.split("=");
			if (splited.length == 2) {
				getParameters.put(splited[0], new FixedValue(splited[1]));
				return true;
			}
		}
		return false;
	}

	/**
	 * Add GET parameter and header.
	 * 
	 * @param urlDescription
	 */
	public void appendInURLDescription(final URLDescription urlDescription) {
		appendInURLDescriptionCacheControl(urlDescription);
		appendInURLDescriptionHeaders(urlDescription);
		appendInURLDescriptionParameters(urlDescription);
	}

	private void appendInURLDescriptionCacheControl(final URLDescription urlDescription) {
		// Entries are joined with ", ", for example "no-cache, max-age=60", in HashMap order. The
		// header is left unset when there are none.
		Iterator<String> iterator = headerCacheControl.values().iterator();
		StringBuilder builder = new StringBuilder();
		while (iterator.hasNext()) {
			if (builder.length() != 0) {
				builder.append(',');
				builder.append(' ');
			}
			builder.append(iterator.next());
		}
		if (builder.length() != 0) {
			urlDescription.putRequestProperty("Cache-Control", builder.toString());
		}
	}

	private void appendInURLDescriptionHeaders(final URLDescription urlDescription) {
		Set<Entry<String, DynamicValue>> entrySet = headers.entrySet();

		for (Entry<String, DynamicValue> entry : entrySet) {
			urlDescription.putRequestProperty(entry.getKey(), entry.getValue());
		}
	}

	private void appendInURLDescriptionParameters(final URLDescription urlDescription) {
		HashMap<String, DynamicValue> parameters;
		// GET sends getParameters and POST and PUT send postParameters. Any other method sends no
		// parameters.
		switch (urlDescription.getMethod()) {
		case GET:
			parameters = getParameters;
			break;
		case POST:
		case PUT:
			parameters = postParameters;
			break;

		default:
			return;
		}
		Set<Entry<String, DynamicValue>> entrySet = parameters.entrySet();
		for (Entry<String, DynamicValue> getParameter : entrySet) {
			urlDescription.putRequestParameter(getParameter.getKey(), getParameter.getValue());
		}
	}

	private String computeAddress() {
		// A simple URL replaces the root and all path segments. Headers and parameters are still
		// applied by appendInURLDescription.
		if (simpleUrl != null) {
			return simpleUrl;
		}
		StringBuilder builder = new StringBuilder(getUrlRootPath());
		for (String pathParameter : pathParameters.values()) {
			builder.append('/');
			builder.append(pathParameter);
		}
		return builder.toString();
	}

	public int urlHashCode() {
		// Covers only the address, so Urls that differ only in parameters, headers or
		// additionalInfo return the same value.
		return computeAddress().hashCode();
	}

	/**
	 * Generate a new URLDescription for request.
	 * 
	 * @param requestMethod The http request method
	 * @param bodyFile URI to post content or localFile to put file on server
	 * @return URLDescription
	 */
	public final URLDescription createURLDescription(HTTPMethod requestMethod, String bodyFile) {
		URLDescription urlDescription = new URLDescription(computeAddress(), requestMethod, bodyFile);
		urlDescription.additionalInfo(additionalInfo);
		appendInURLDescription(urlDescription);
		return urlDescription;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	private void appendMap(StringBuilder builder, Map<String, ?> headers) {
		Set<?> entrySet = headers.entrySet();
		for (Object entry : entrySet) {
			// Unchecked cast; the keys of every map passed in are Strings.
			Entry<String, ?> cast = (Entry<String, ?>) entry;
			builder.append(cast.getKey());
			builder.append('=');
			builder.append(cast.getValue());
			builder.append(':');
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Describes the stored parts, not the computed address; simpleUrl and additionalInfo are
		// not included.
		builder.append(urlRoot);
		builder.append('_');
		builder.append(urlOption);
		builder.append('_');
		appendMap(builder, headerCacheControl);
		appendMap(builder, headers);
		appendMap(builder, getParameters);
		appendMap(builder, pathParameters);
		appendMap(builder, postParameters);
		return builder.toString();
	}

	/**
	 * Url Type
	 * 
	 */
	public static enum UrlType {
		/**
		 * local
		 */
		LOCAL,
		/**
		 * Url for demo
		 */
		DEMO,
		/**
		 * Url for dev
		 */
		DEV,
		/**
		 * Url for itg adtag
		 */
		ITG_ADTAG,
		/**
		 * Url for preprod adtag
		 */
		PRE_PROD_ADTAG,
		/**
		 * Url for prod adtag
		 */
		PROD_ADTAG,
		/**
		 * Url for prod adtag in US
		 */
		PROD_US_ADTAG,
		/**
		 * Url for itg
		 */
		ITG,
		/**
		 * Url for preprod
		 */
		PRE_PROD,
		/**
		 * Url for prod
		 */
		PROD;
	}
}
