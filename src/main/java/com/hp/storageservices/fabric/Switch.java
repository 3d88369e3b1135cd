package com.hp.storageservices.fabric;

public interface Switch
{
	/**
	 * A unique identifier for the switch, formatted as hex string
	 * @return wwn
	 */
	public String getNodeWWN();

	/**
	 * The host name for the switch
	 * @return name of the switch
	 */
	public String getSwitchName();

	/**
	 * The id of the switch within the fabric. unique within that fabric
	 * @return id of the switch
	 */
	public String getDomainId();

	/**
	 * If this is being managed through an IP address this will be that ip address
	 * @return IP address in standard aaa.bbb.ccc.ddd format
	 */
	public String getIP();

	/**
	 * Who makes this switch
	 * @return Brocade or QLogic or whoever
	 */
	public String getManufacturer();

	/**
	 * And what model
	 * @return the model of the switch
	 */
	public String getModel();

	/**
	 * Firmware version
	 * @return Firmware version
	 */
	public String getVersion();

	/**
	 * Current status of the switch
	 * @return the operational status code
	 */
	public int getOperationalStatus();

	/**
	 * All FC ports that are contained in this switch
	 * @return array of fc ports
	 */
	public Port[] getPorts();

	/**
	 * The OS running this switch
	 * @return the OS running this switch
	 */
	public String getOS();

	/**
	 * whether or not the switch is powered on
	 * @return whether or not the switch is powered on
	 */
	public boolean isPowerOn();

	/**
	 * Whether or not this switch is the master in the fabric
	 * @return Whether or not this switch is the master in the fabric
	 */
	public boolean isMaster();

	public String getPartNumber();

}
