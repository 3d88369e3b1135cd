package com.hp.storageservices.array;

public class CIMOMCredentials
{
	private static final String CVS_DATE = "$Date: 2006/03/15 17:49:46 $";

	private String login = "";
	private String password = "";
	private String protocol = "";
	private String host = "";
	private String portnumber = "";
	private String namespace = "";
	private String interopNameSpace = "";
	private String maoGuid = "";
	
	// Constructors
	public CIMOMCredentials()
	{
		
	}
	
	public String getAll()
	{
		String temp = protocol+","+host+","+portnumber+","+login+","+password+","+namespace+","+interopNameSpace+","+maoGuid;
		return temp;
	}
	
	public void clear()
	{
		login = null;
		password = null;
		host = null;
		protocol = null;
		namespace = null;
		portnumber = null;
		interopNameSpace = null;
		maoGuid = null;
	}
	
	// setters and getter
	public String getProtocol()
	{
		return protocol;
	}
	public void setProtocol(String p)
	{
		protocol = p;
	}
	public String getHost()
	{
		return host;
	}
	public void setHost(String h)
	{
		host = h;
	}
	public String getLogin()
	{
		return login;
	}
	public void setLogin(String l)
	{
		login =l;
	}
	public String getPassword()
	{
		return password;
	}
	public void setPassword(String p)
	{
		password = p;
	}
	
	public String getPortnumber()
	{
		return portnumber;
	}
	public void setPortnumber(String p)
	{
		portnumber = p;
	}
	public String getNamespace()
	{
		return namespace;
	}
	public void setNamespace(String n)
	{
		namespace = n;
	}
	public String getInteropNameSpace()
	{
		return interopNameSpace;
	}
	public void setInteropNameSpace(String n)
	{
		interopNameSpace = n;
	}
	public String getMaoGuid()
	{
		return maoGuid;
	}
	public void setMaoGuid(String mao)
	{
		maoGuid = mao;
	}
	public String getCIMOMIdentifier()
	{
		return host+login+interopNameSpace+namespace;
	}
	
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		if (!(o instanceof CIMOMCredentials))
		{
			return false;
		}
		CIMOMCredentials creds = (CIMOMCredentials)o;
		if (creds.login.equals(this.login) &&
			creds.password.equals(this.password) &&
			creds.protocol.equals(this.protocol) &&
			creds.host.equals(this.host) &&
			creds.portnumber.equals(this.portnumber) &&
			creds.namespace.equals(this.namespace) &&
			creds.interopNameSpace.equals(this.interopNameSpace) &&
			creds.maoGuid.equals(this.maoGuid))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public int hashCode()
	{
		int result = 17;
		result = 37 * result + login.hashCode();
		result = 37 * result + password.hashCode();
		result = 37 * result + protocol.hashCode();
		result = 37 * result + host.hashCode();
		result = 37 * result + portnumber.hashCode();
		result = 37 * result + namespace.hashCode();
		result = 37 * result + interopNameSpace.hashCode();
		result = 37 * result + maoGuid.hashCode();
		return result;
	}
	
	public String toString()
	{
		return "CIMOMCredentials: " +
			" protocol: " + protocol + ", " +
			" host: " + host + ", " +
			" portnumber: " + portnumber + ", " +
			" login: " + login + ", " +
			" namespace: " + namespace + ", " +
			" interopNameSpace: " + interopNameSpace + ", " +
			" maoGuid: " + maoGuid;
			
	}

}
