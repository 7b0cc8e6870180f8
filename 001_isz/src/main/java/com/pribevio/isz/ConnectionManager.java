package com.pribevio.isz;

import java.util.ArrayList;

import org.eclipse.core.commands.common.EventManager;
import org.eclipse.core.runtime.Preferences;

/**
 * Holds the connections built from the "connectionsPreference" string and tracks the current tree
 * selection. Connection and sysplex listeners share one listener list and are told apart by type
 * when events fire.
 */
public class ConnectionManager extends EventManager implements Preferences.IPropertyChangeListener {
	private static ConnectionManager instance;
	private ArrayList<Connection> connections;
	private Preferences prefs = Activator.getDefault().getPluginPreferences();
	private Object currentSelectedItem;
	private Connection currentSelectedConnection;
	private Sysplex currentSelectedSysplex;
	private ISMNode currentSelectedNode;
	
	public static final int CONMAN_NONE = 0;
	public static final int CONMAN_SWITCH = 1;
	public static final int CONMAN_SELECTED = 2;
	public static final int CONMAN_NOT_OLA = 3;
	public static final int CONMAN_CONNECTION_CHANGED = 4;
	public static final int CONMAN_VIEW = 5;
	public static final int CONMAN_NON_VIEW = 6;

	/**
	 * Lazy singleton with no synchronization, so the first call should come from a single thread.
	 * The constructor is public, so other instances can still be created.
	 */
	public static ConnectionManager getInstance() {
		if (instance == null) instance = new ConnectionManager();
		return instance;
	}

	/**
	 * Registers for preference changes before building the list, so any later preference change
	 * rebuilds the connections.
	 */
	public ConnectionManager() {
		prefs.addPropertyChangeListener(this);
		connections = new ArrayList<Connection>();
		updateConnections();
	}

	/**
	 * A connection that has a node is shown by that node; otherwise the connection itself is the
	 * tree item.
	 */
	public ITreeNode[] getConnections() {
		ITreeNode[] nodes = new ITreeNode[connections.size()];
		for (int i = 0; i < connections.size(); i++) {
			Connection c = connections.get(i);
			ITreeNode n = c.getNode();
			nodes[i] = (n == null) ? c : n;			
		}
		return nodes;
	}
	
	/**
	 * Splits the preference on "/", one connection per entry, so "a/b" gives two connections. An
	 * existing Connection equal to a new one is reused, which keeps its state across rebuilds, and
	 * takes the new timeout.
	 * Entries dropped from the preference are simply left out and are not logged off. An empty
	 * string yields no connections.
	 */
	public void updateConnections() {
		String connList = prefs.getString("connectionsPreference"); //$NON-NLS-1$
		int timeout = prefs.getInt("timeout"); //$NON-NLS-1$
		ArrayList<Connection> conns = new ArrayList<Connection>();
		if (connList.length()>0) {
			String[] conn = connList.split("/");	//$NON-NLS-1$
			for (int i=0; i<conn.length; i++) {
				Connection c = new Connection(conn[i], timeout);
				int x = connections.indexOf(c);
				if (x != -1) {
					c = connections.get(x);
					c.setTimeout(timeout);
				}
				conns.add(c);
			}
		}
		connections = conns;
		fireConnectionChanged();
	}

	/**
	 * Only connections that already have a node are reconnected.
	 */
	public void refreshConnections() {
		for (Connection conn : connections) {
			if (conn.getNode() != null) conn.connect();
		}
	}

	public void addConnectionListener(IConnectionListener listener) {
		addListenerObject(listener);
	}
	
	public void removeConnectionListener(IConnectionListener listener) {
		removeListenerObject(listener);
	}
	
	/**
	 * Skips listeners of other types held in the shared list.
	 */
	public void fireConnectionChanged() {
		Object[] array = getListeners();
		for (int x=0; x < array.length; x++) {
			if (array[x] instanceof IConnectionListener) {
				IConnectionListener l = (IConnectionListener)array[x];
				l.connectionChanged();
			}
		}		
	}

	/**
	 * Stops listening before logoff, so a preference change cannot rebuild the list while it is
	 * being walked.
	 */
	public void stop() {
		prefs.removePropertyChangeListener(this);
		for (Connection conn : connections) {
				conn.logoff();		
		}
	}
	
	@Override
	public void propertyChange(Preferences.PropertyChangeEvent event) {
		// Any preference change rebuilds the connection list
		updateConnections();
	}
	
	/* ********************************* Switch Sysplex and Selected Sysplex listener methods ********************************* */
	
	public void addSwitchSysplexListener(ISwitchSysplexListener listener) {
		addListenerObject(listener);
	}
	
	public void removeSwitchSysplexListener(ISwitchSysplexListener listener) {
		removeListenerObject(listener);
	}
	
	public void fireSysplexSwitched() {
		Object[] listeners = getListeners();
		for (int x=0; x<listeners.length; x++) {
			if (listeners[x] instanceof ISwitchSysplexListener) {
				ISwitchSysplexListener l = (ISwitchSysplexListener)listeners[x];
				l.sysplexSwitched(CONMAN_SWITCH);
			}
		}
	}
	
	public void fireSysplexSelected() {
		Object[] listeners = getListeners();
		for (int x=0; x<listeners.length; x++) {
			if (listeners[x] instanceof ISwitchSysplexListener) {
				ISwitchSysplexListener l = (ISwitchSysplexListener)listeners[x];
				l.sysplexSwitched(CONMAN_SELECTED);
			}
		}
	}
	
	/**
	 * Passes the code straight through, for example CONMAN_CONNECTION_CHANGED when the selected
	 * node changes.
	 */
	public void fireSysplexIndicator(int command) {
		Object[] listeners = getListeners();
		for (int x=0; x<listeners.length; x++) {
			if (listeners[x] instanceof ISwitchSysplexListener) {
				ISwitchSysplexListener l = (ISwitchSysplexListener)listeners[x];
				l.sysplexSwitched(command);
			}
		}
	}

	public boolean anySwitchSysplexListeners() {
		Object[] listeners = getListeners();
		for (int x=0; x<listeners.length; x++) {
			if (listeners[x] instanceof ISwitchSysplexListener) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only ISwitchSysplexListener entries whose getListenerType is CONMAN_VIEW count.
	 */
	public boolean anyAdminViewListeners() {
		Object[] listeners = getListeners();
		for (int x=0; x<listeners.length; x++) {
			if (listeners[x] instanceof ISwitchSysplexListener) {
				int i = ((ISwitchSysplexListener)listeners[x]).getListenerType();
				if (i == CONMAN_VIEW) return true;
			}
		}
		return false;
	}
	
	public boolean anyNonViewListeners() {
		Object[] listeners = getListeners();
		for (int x=0; x<listeners.length; x++) {
			if (listeners[x] instanceof ISwitchSysplexListener) {
				int i = ((ISwitchSysplexListener)listeners[x]).getListenerType();
				if (i == CONMAN_NON_VIEW) return true;
			}
		}
		return false;		
	}
	
	/* ********************************* Node selection methods ********************************* */
	
	public void setSelectedItem(Object obj) {
		// Assign the currentSelectedItem variable to the Object obj
		// to keep track of the type of object selected for the purpose
		// of analysing if the selection of the new object requires an
		// indicator update or not. Also used to uniquely identify an
		// ISMNode in the instance of duplicate node instance names.
		currentSelectedItem = obj;
		// A Sysplex selection clears the node first, then selects its first active ISMNode child
		// if there is one. This can fire an indicator event before the method returns. Any other
		// object type clears the whole selection.
		if (obj instanceof Connection) {
			currentSelectedConnection = (Connection)obj;
		} else {
			if (obj instanceof Sysplex) {
				setCurrentSelectedNode(null);
				setCurrentSelectedSysplex((Sysplex)obj);
				currentSelectedConnection = currentSelectedSysplex.getConnection();
				Object[] nodes = currentSelectedSysplex.getChildren();
				for (int i=0;i<nodes.length;i++) {
					if (nodes[i] instanceof ISMNode) {
						ISMNode node = (ISMNode)nodes[i];
						if (node.isActive()) {
							setCurrentSelectedNode(node);
							return;
						}
					}
				}
			} else {
				if (obj instanceof ISMNode) {
					setCurrentSelectedNode((ISMNode)obj);
					currentSelectedConnection = currentSelectedNode.getConnection();
					Object ismNodeParent = currentSelectedNode.getParent();
					if (ismNodeParent instanceof Sysplex) {
						setCurrentSelectedSysplex((Sysplex)ismNodeParent);
					} else {
						setCurrentSelectedSysplex(null);
					}
				} else {
					setCurrentSelectedNode(null);
					setCurrentSelectedSysplex(null);
					currentSelectedConnection = null;
				}
			}
		}
	}
	
	/**
	 * Nothing is treated as changed on the first selection (currentSelectedItem null) or when the
	 * same instance is reselected. Selecting a Connection always counts as a change. Other object
	 * types keep the default true.
	 */
	public boolean checkNodeSelection(Object obj) {
		// return true if sysplex changed, else return false
		boolean changeOfSysplex = true;
		if (obj == currentSelectedItem) {
			// Same object is re-selected rather than an object with the same text
			changeOfSysplex = false;
		} else {
			if (currentSelectedItem == null) {
				changeOfSysplex = false;
			} else {
				if (obj instanceof Connection) {
					changeOfSysplex = true;
				} else {
					if (obj instanceof Sysplex || obj instanceof ISMNode) {
						changeOfSysplex = sysplexChanged(obj);
					}
				}
			}
		}
		return changeOfSysplex;
	}
	
	/**
	 * Returns whether the newly selected item differs from the
	 * currently selected item in a way that requires a switch.
	 */
	public boolean sysplexChanged(Object obj) {
		boolean changeFlag = false;
		if (obj instanceof Sysplex) {
			Sysplex objSysplex = (Sysplex)obj;
			if (currentSelectedItem instanceof Connection) {
				// We are changing from a connection to a sysplex
				if (objSysplex.getConnection() != currentSelectedConnection) {
					changeFlag = true;
				} else {
					changeFlag = false;
				}
			} else {
				if (currentSelectedItem instanceof Sysplex) {
					// We are changing from a sysplex to a sysplex
					changeFlag = true;
				} else {
					if (currentSelectedItem instanceof ISMNode) {
						// We are changing from a node to a sysplex
						if (objSysplex.getConnection() != currentSelectedNode.getConnection()) {
							changeFlag = true;
						} else {
							changeFlag = false;
						}
					}
				}
			}
		} else {
			if (obj instanceof ISMNode) {
				ISMNode objISMNode = (ISMNode)obj;
				if (currentSelectedItem instanceof Connection) {
					// We are changing from connection to node
					if (objISMNode.getConnection() != currentSelectedConnection) {
						changeFlag = true;
					} else {
						changeFlag = false;
					}
				} else {
					if (currentSelectedItem instanceof Sysplex) {
						// We are changing from a sysplex to a node
						if (objISMNode.getConnection() != currentSelectedSysplex.getConnection()) {
							changeFlag = true;
						} else {
							changeFlag = false;	
						}
					} else {
						if (currentSelectedItem instanceof ISMNode) {
							// We are changing from a node to a node
							if (objISMNode.getConnection() != currentSelectedNode.getConnection()) {
								changeFlag = true;
							} else {
								changeFlag = false;
							}
						}
					}
				}
			}
		}
		return changeFlag;
	}
	
	/**
	 * True until a sysplex or a node has been selected.
	 */
	public boolean initialLoad() {
		if ((currentSelectedSysplex != null) || (currentSelectedNode != null)) {
			return false;
		} else {
			return true;
		}
	}
	
	
	/**
	 * Fires only for a non-null node that differs from the old one, so clearing the node is
	 * silent.
	 */
	public void setCurrentSelectedNode(ISMNode newNode) {
		ISMNode oldNode = currentSelectedNode;
		currentSelectedNode = newNode;
		if ((newNode != null) && (oldNode != newNode)) {
			// new node selected so update the corresponding indicator
			ConnectionManager.getInstance().fireSysplexIndicator(CONMAN_CONNECTION_CHANGED);
		}
	}
	
	public ISMNode getCurrentSelectedNode() {
		return currentSelectedNode;
	}
	
	public void setCurrentSelectedSysplex(Sysplex newSysplex) {
		currentSelectedSysplex = newSysplex;
	}
	
	public Sysplex getCurrentSelectedSysplex() {
		return currentSelectedSysplex;
	}
	
	public void setCurrentSelectedConnection(Connection newConnection) {
		currentSelectedConnection = newConnection;
	}
	
	public Connection getCurrentSelectedConnection() {
		return currentSelectedConnection;
	}
}
