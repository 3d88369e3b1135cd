/*
 * A Swing tool that loads fabrics through FabricServices and shows them in a JTree: host string,
 * then fabrics, each holding its switches with their ports, followed by its zone sets with their
 * zones and member ports. Three buttons act on the selected tree node: Delete removes a zone or a
 * port under a zone, Add Member picks a fabric port and adds it to a zone, and Create Zone names a
 * new zone with one port. All state lives in static fields set by main and read by the button
 * listeners. The listeners find the fabric at path index 1 and the zone at path index 3, which
 * depends on the node layout createTreeRoot builds.
 */
package com.hp.storageservices.fabric;

import com.hp.mx.utilities.DebugSubsystem;
import com.hp.storageservices.StorageException;
import com.hp.storageservices.array.CIMOMCredentials;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TestGUI
{
	static JFrame mainFrame = null;
	static JTree tree = null;
	static JButton cRefresh = null;
	static JLabel status = null;
	static JButton bCreateZone = null;
	static JButton bDelete = null;
	static JButton bAddMember = null;

	static TreeModel tmModel = null;
	static TreeNode root = null;
	private static JPanel right;
	private static String ip;
	private static FabricServices zc;

	public static void main(String[] args) throws StorageException, IllegalAccessException, InstantiationException, ClassNotFoundException
	{
		try
		{
			// If the system look and feel isn't supported, the stack trace is printed and the
			// default look is used.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (UnsupportedLookAndFeelException e)
		{
			e.printStackTrace();
		}

		// The CIMOM host can be set with the cimom.host system property; the value also becomes
		// the tree root's label.
		ip = System.getProperty("cimom.host", "203.0.113.32");

		mainFrame = new JFrame("Zone Configuration test Tool");

		// The notice runs on its own thread, so main can go on loading data while the dialog waits
		// to be dismissed.
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(mainFrame, "Collecting data from CIMOM");
			}
		});
		t.start();

		// PUT CREDENTIALS IN HERE
		CIMOMCredentials creds = new CIMOMCredentials();
		// These settings are handed to FabricServices, which uses them when populateFabrics runs.
		creds.setHost(ip);
		creds.setPortnumber("5988");
		creds.setLogin("Administrator");
		creds.setPassword("<password>");
		creds.setInteropNameSpace("interop");
		creds.setProtocol("http");
		creds.setNamespace("root/brocade1");

		zc = new FabricServices(new DebugSubsystem(TestGUI.class), creds);
		// Fabrics must be populated before createTreeRoot, which reads getFabrics to build every
		// node.
		zc.populateFabrics(new HashMap());

		root = createTreeRoot(zc);

		mainFrame.getContentPane().setLayout(new BorderLayout());
		tree = new JTree(root);
		JScrollPane jScroller = new JScrollPane(tree);

		mainFrame.getContentPane().add(jScroller, BorderLayout.CENTER);
		right = new JPanel();

		right.setLayout(new BoxLayout(right, BoxLayout.PAGE_AXIS));
		status = new JLabel("Status goes here");
		mainFrame.getContentPane().add(status, BorderLayout.SOUTH);
		mainFrame.getContentPane().add(right, BorderLayout.EAST);

		bDelete = new JButton("Delete");
		bAddMember = new JButton("Add Member");
		bCreateZone = new JButton("Create Zone");

		right.add(bDelete);
		right.add(bAddMember);
		right.add(bCreateZone);

		mainFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE); // so that windowClosed runs
		mainFrame.setSize(500, 600);
		mainFrame.setVisible(true);
		// Only windowClosed acts, ending the JVM; the other callbacks are empty.
		mainFrame.addWindowListener(new WindowListener()
		{
			public void windowOpened(WindowEvent e)
			{
			}

			public void windowClosing(WindowEvent e)
			{
			}

			public void windowClosed(WindowEvent e)
			{
				System.exit(0);
			}

			public void windowIconified(WindowEvent e)
			{
			}

			public void windowDeiconified(WindowEvent e)
			{
			}

			public void windowActivated(WindowEvent e)
			{
			}

			public void windowDeactivated(WindowEvent e)
			{
			}
		});
		bDelete.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				TreePath tp = tree.getSelectionPath();
				// No selection means there is nothing to act on, so the status line is updated
				// instead.
				if (tp == null)
				{
					status.setText("Please select a zone before trying to add a member");
					return;
				}
				OurTreeNode selectedItem = (OurTreeNode) tp.getLastPathComponent();
				Object tmp = selectedItem.getUserObject();
				// A zone node is deleted through its fabric, taken from the path's fabric node.
				if (tmp instanceof Zone)
				{
					Zone zone = (Zone) tmp;
					OurTreeNode otnFabric = (OurTreeNode) tp.getPathComponent(1); // the zone belongs to this fabric
					Fabric fabric = (Fabric) otnFabric.getUserObject();
					try
					{
						deleteZone(fabric, zone);
					}
					catch (StorageException e1)
					{
						e1.printStackTrace();
					}
				}
				else if (tmp instanceof Port && ((OurTreeNode) tp.getPathComponent(3)).getUserObject() instanceof Zone)
				{
					OurTreeNode otnZone = (OurTreeNode) tp.getPathComponent(3);	// is port is somewhere below zone delete that from zone
					Zone zone = (Zone) otnZone.getUserObject();
					Port p = (Port) tmp;
					try
					{
						// The port leaves the zone first; its tree node is removed only if
						// removeMembers didn't throw.
						zone.removeMembers(new Port[]{p});
						((DefaultTreeModel) tree.getModel()).removeNodeFromParent(selectedItem);
					}
					catch (StorageException e1)
					{
						e1.printStackTrace();
					}
				}
				else
				{
					status.setText("Please select a zone before trying to add a member");
					return;
				}
			}
		});

		bAddMember.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				TreePath tp = tree.getSelectionPath();
				if (tp == null)
				{
					status.setText("Please select a zone before trying to add a member");
					return;
				}
				OurTreeNode selectedItem = (OurTreeNode) tp.getLastPathComponent();
				Object tmp = selectedItem.getUserObject();
				// Only a zone node can receive a member; any other node gets the status message.
				if (tmp instanceof Zone)
				{
					Zone zone = (Zone) tmp;
					OurTreeNode otnFabric = (OurTreeNode) tp.getPathComponent(1);	// the zone belongs to this fabric
					Fabric fabric = (Fabric) otnFabric.getUserObject();
					Port pi = null;
					try
					{
						pi = addMember(fabric, zone);
					}
					catch (StorageException e1)
					{
						e1.printStackTrace();
					}
					// pi is null both when the dialog was cancelled and when addMembers threw, and
					// either case shows the status message.
					if (pi != null)
					{
						((DefaultTreeModel) tree.getModel()).insertNodeInto(new OurTreeNode(pi, false), selectedItem, selectedItem.getChildCount());
					}
					else
					{
						status.setText("Failed to get back PorTImpl");
					}
				}
				else
				{
					status.setText("Please select a zone before trying to add a member");
					return;
				}

			}
		});
		bCreateZone.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				TreePath tp = tree.getSelectionPath();
				if (tp == null)
				{
					status.setText("Please select a zoneset before creating a zone");
					return;
				}
				OurTreeNode selectedItem = (OurTreeNode) tp.getLastPathComponent();
				Object tmp = selectedItem.getUserObject();
				// New zones are created from a selected zone set node, using the fabric node at
				// path index 1.
				if (tmp instanceof ZoneSet)
				{
					ZoneSet zoneSet = (ZoneSet) tmp;
					OurTreeNode otnFabric = (OurTreeNode) tp.getPathComponent(1);
					Fabric fabric = (Fabric) otnFabric.getUserObject();
					try
					{
						createZone(fabric, zoneSet);
					}
					catch (StorageException e1)
					{
						e1.printStackTrace();
					}
					return;
				}
				else
				{
					status.setText("Please select a zoneset before creating a zone");
					return;
				}
			}
		});
	}

	private static void deleteZone(Fabric fabric, Zone zone) throws StorageException
	{
		fabric.deleteZone(zone);
	}

	private static Port addMember(Fabric f, Zone zone) throws StorageException
	{
		// The choice list comes from gatherPorts; cancelling returns null and leaves the zone
		// unchanged.
		Object[] aPorts = gatherPorts(f);
		Port p = (Port) JOptionPane.showInputDialog(mainFrame, "Select a Port", "Select a port to add to the Zone", JOptionPane.PLAIN_MESSAGE, null, aPorts, null);
		if (p == null)
		{
			return null;
		}
		zone.addMembers(new Port[]{p});
		return p;
	}

	private static void createZone(Fabric fabric, ZoneSet zs) throws StorageException
	{
		// A null name means the dialog was cancelled; an empty name is passed on as it is.
		String name = JOptionPane.showInputDialog(mainFrame, "What do you wish to call this Zone", "Zone Name", JOptionPane.PLAIN_MESSAGE);
		if (name == null)
		{
			return;
		}
		Object[] aPorts = gatherPorts(fabric);
		Port p = (Port) JOptionPane.showInputDialog(mainFrame, "Select a Port", "Select a port to add to the Zone", JOptionPane.PLAIN_MESSAGE, null, aPorts, null);
		if (p == null)
		{
			return;
		}
		// The zone is created with exactly the one chosen port.
		fabric.createZone(name, new Port[]{p});
	}

	private static Object[] gatherPorts(Fabric fabric)
	{
		// Switch ports are added first, then every zone's members, so a port that is both on a
		// switch and in a zone appears twice in the choice list.
		ArrayList ports = new ArrayList(100);
		for (int i = 0; i < fabric.getSwitches().length; i++)
		{
			Switch aSwitch = fabric.getSwitches()[i];
			for (int j = 0; j < aSwitch.getPorts().length; j++)
			{
				Port port = aSwitch.getPorts()[j];
				ports.add(port);
			}
		}
		// getZones is checked for null on each pass, so a fabric without a zone list contributes
		// only its switch ports.
		for (int i = 0; fabric.getZones() != null && i < fabric.getZones().length; i++)
		{
			Zone zone = fabric.getZones()[i];
			for (int j = 0; j < zone.getMembers().length; j++)
			{
				Port port = zone.getMembers()[j];
				ports.add(port);
			}
		}
		Object[] aPorts = ports.toArray();
		return aPorts;
	}

	private static TreeNode createTreeRoot(FabricServices zc)
	{
		// The root holds the host string, so path index 1 is always a fabric node.
		OurTreeNode rtn = new OurTreeNode(ip, true);

		for (int i = 0; i < zc.getFabrics().length; i++)
		{
			Fabric fabric = zc.getFabrics()[i];
			OurTreeNode ftn = new OurTreeNode(fabric, true);
			rtn.add(ftn);

			for (int j = 0; j < fabric.getSwitches().length; j++)
			{
				Switch aSwitch = fabric.getSwitches()[j];
				OurTreeNode stn = new OurTreeNode(aSwitch, true);
				ftn.add(stn);
				for (int k = 0; k < aSwitch.getPorts().length; k++)
				{
					Port port = aSwitch.getPorts()[k];
					OurTreeNode ptn = new OurTreeNode(port, false);
					stn.add(ptn);
				}
			}
			// Zone sets are added after the switch nodes, so a fabric's switch nodes come first
			// under it.
			for (int j = 0; j < fabric.getZoneSets().length; j++)
			{
				ZoneSet zoneSet = fabric.getZoneSets()[j];
				OurTreeNode zstn = new OurTreeNode(zoneSet, true);
				ftn.add(zstn);

				for (int k = 0; k < zoneSet.getZones().length; k++)
				{
					Zone zone = zoneSet.getZones()[k];
					OurTreeNode ztn = new OurTreeNode(zone, true);
					zstn.add(ztn);

					for (int l = 0; l < zone.getMembers().length; l++)
					{
						Port port = zone.getMembers()[l];
						OurTreeNode ptn = new OurTreeNode(port, false);
						ztn.add(ptn);
					}
				}
			}
		}
		return rtn;
	}

	/**
	 * Adds nothing to DefaultMutableTreeNode; the listeners cast every path component to this
	 * type.
	 */
	private static class OurTreeNode extends DefaultMutableTreeNode
	{
		public OurTreeNode(Object userObject, boolean allowsChildren)
		{
			super(userObject, allowsChildren);
		}
	}
}
