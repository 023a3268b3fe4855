package com.zenratec.util.connection;

/**
 * Allows to change behavior before to call request.
 * 
 */
public interface ConnectorParameterConfigurer {

	/**
	 * configure the connector parameters
	 * 
	 * @param connectorParameter The connector parameters
	 * @return <code>true</code> if the configuring operation is done correctly
	 *         <code>false</code> otherwise
	 */
	boolean configure(ConnectorParameter connectorParameter);

}
