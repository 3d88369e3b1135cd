
package com.hp.mx.soap.v5_1.server;
public class MxpiMain {
    public MxpiMain() {}
    public MxpiManagementRoute[] getManagementRoutesForNode(String logonToken, String nodeGuid) { return null; }
    public MxpiManagementAgent getManagementAgent(String logonToken, String agentGuid) { return null; }
    public MxpiEZNode[] getFilteredNodeList(String logonToken, MxpiFilter[] filters) { return null; }
}
