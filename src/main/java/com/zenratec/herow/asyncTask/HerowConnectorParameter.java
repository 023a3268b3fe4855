/*
 * A connector parameter that, just before sending, asks the connected-user singleton to add its
 * headers to the URL. Two flags are passed to that call: needToken, which starts true, and
 * needCompany, which starts false. The static factories send the method, URL and optional writer
 * through ConnectionManager.compatibleParameters, then copy the method, URL, listener and writer
 * of the result into a new instance. The flags must be set before prepareToRequest runs to have
 * any effect.
 */
package com.zenratec.herow.asyncTask;

import com.zenratec.herow.model.HerowUserConnect;
import com.zenratec.taskmanager.io.DataWriter;
import com.zenratec.taskmanager.io.HTTPMethod;
import com.zenratec.taskmanager.io.RequestAnswerListener;
import com.zenratec.util.connection.ConnectorParameter;
import com.zenratec.util.connection.Url;
import com.zenratec.util.connection.manager.ConnectionManager;

public class HerowConnectorParameter extends ConnectorParameter {
	private boolean		needToken	= true;
	private boolean		needCompany	= false;

	public HerowConnectorParameter(final HTTPMethod requestMethod, final Url url, final Class<? extends RequestAnswerListener> requestAnswerListener) {
		super(requestMethod, url, requestAnswerListener);
	}

	public HerowConnectorParameter(final HTTPMethod requestMethod, final Url url, final Class<? extends RequestAnswerListener> requestAnswerListener, final DataWriter dataWriter) {
		super(requestMethod, url, requestAnswerListener, dataWriter);
	}
	
	/**
	 * Only these four values are copied, so the flags return to their defaults and are not taken
	 * from the given parameter.
	 */
	public HerowConnectorParameter(ConnectorParameter parameter) {
		super(parameter.getRequestMethod(), parameter.getUrl(), parameter.getRequestAnswerListener(), parameter.getDataWriter());
	}
	
	/**
	 * This variant is for requests without a body writer.
	 */
	public static HerowConnectorParameter parametersCompatibleToConnectionManager(HTTPMethod method, Url url) {
		return new HerowConnectorParameter(ConnectionManager.compatibleParameters(method, url));
	}
	
	
	public static HerowConnectorParameter parametersCompatibleToConnectionManager(HTTPMethod method, Url url, DataWriter dataWriter) {
		return new HerowConnectorParameter(ConnectionManager.compatibleParameters(method, url, dataWriter));	
	}

	/**
	 * This method is a callback that is called before the request is sent to server
	 * @return true if the request can be performed, false if this connection need to be cancelled
	 */
	@Override
	public boolean prepareToRequest() {
		// When the singleton is null the request still goes ahead without these headers, because
		// the method returns true in either case.
		final HerowUserConnect herowUserConnection = HerowUserConnect.getInstance();

		if (herowUserConnection != null) {
			herowUserConnection.addHeader(getUrl(), needToken, needCompany);
		}
		return true;
	}

	public boolean isNeedToken() {
		return needToken;
	}

	/**
	 * The value set here is passed as the token argument of addHeader at request time.
	 */
	public void setNeedToken(final boolean needToken) {
		this.needToken = needToken;
	}

	public boolean isNeedCompany() {
		return needCompany;
	}

	/**
	 * The value set here is passed as the company argument of addHeader at request time.
	 */
	public void setNeedCompany(final boolean needCompany) {
		this.needCompany = needCompany;
	}
}
