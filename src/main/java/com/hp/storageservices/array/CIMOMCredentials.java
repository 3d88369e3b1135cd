/*
 * Holds the settings for reaching a CIM object manager as eight string fields, all starting empty.
 * It compares and hashes on all eight, so two instances are equal only when every field, password
 * included, matches.
 */
package com.hp.storageservices.array;

import java.util.Objects;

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
	
	/**
	 * Joins the fields with commas in a fixed order, password included; after clear each field
	 * prints as "null".
	 */
	public String getAll()
	{
		return protocol+","+host+","+portnumber+","+login+","+password+","+namespace+","+interopNameSpace+","+maoGuid;
	}
	
	/**
	 * Sets every field to null rather than empty; equals and hashCode still work because they use
	 * the null-tolerant Objects helpers.
	 */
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
	/**
	 * The four values are joined with no separator, so host "ab" with login "c" gives the same
	 * identifier as host "a" with login "bc".
	 */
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
		if (Objects.equals(creds.login, this.login) &&
			Objects.equals(creds.password, this.password) &&
			Objects.equals(creds.protocol, this.protocol) &&
			Objects.equals(creds.host, this.host) &&
			Objects.equals(creds.portnumber, this.portnumber) &&
			Objects.equals(creds.namespace, this.namespace) &&
			Objects.equals(creds.interopNameSpace, this.interopNameSpace) &&
			Objects.equals(creds.maoGuid, this.maoGuid))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Starts at 17 and, for each field in turn, multiplies by 37 and adds that field's hash; a
	 * null field adds 0. It uses the same fields as equals, so equal objects get equal hashes.
	 */
	public int hashCode()
	{
		int result = 17;
		result = 37 * result + Objects.hashCode(login);
		result = 37 * result + Objects.hashCode(password);
		result = 37 * result + Objects.hashCode(protocol);
		result = 37 * result + Objects.hashCode(host);
		result = 37 * result + Objects.hashCode(portnumber);
		result = 37 * result + Objects.hashCode(namespace);
		result = 37 * result + Objects.hashCode(interopNameSpace);
		result = 37 * result + Objects.hashCode(maoGuid);
		return result;
	}
	
	/**
	 * The password is left out here, unlike in getAll.
	 */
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
