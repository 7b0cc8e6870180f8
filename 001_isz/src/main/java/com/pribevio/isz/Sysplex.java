package com.pribevio.isz;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/** Model class representing a sysplex */
public class Sysplex extends AbstractTreeNode implements ITreeNode {
    private String name;
    
    private Image image = null;
    
    // Nodes
    private List<ISMNode> nodes = new ArrayList<ISMNode>();

    /** Constructor
     * 
     * @param name Sysplex name
     * @param conn Parent connection
     */
    public Sysplex(String name, Connection conn) {
        this.name = name;
        setConnection(conn);
    }
    
    /** Clear the list of nodes */
    public void clearNodes() {
    	nodes.clear();
    }

    /** Add a node to the list
     * 
     * @param node Node to add
     */
    public void addNode(ISMNode node) {
        nodes.add(node);
    }

    public Object[] getChildren() {
        return nodes.toArray();
    }

    public Image getImage() {
        // Reloaded on each call; the field only keeps the last image returned.
        image = Activator.getDefault().getImage("icons/sysplex.png");
        return image;
    }

    /**
     * A sysplex is a top-level tree element, so it has no parent.
     */
    public Object getParent() {
        return null;
    }

    @Override
    public String getText() {
        return name;
    }
    
	/* 
	 * Get the text to be displayed on the ISZ tree
	 */
	public String getTreeText() {
		// String.valueOf turns a null name into "null"; e.g. name PLEX1 on connection PROD gives
		// "PLEX1 (PROD)".
		return new StringBuilder(String.valueOf(name)).append(" (")
				.append(getConnection().getName()).append(")")
				.toString();
	}

    public boolean hasChildren() {
        return !nodes.isEmpty();
    }

	@Override
	public String getSysplexName() {
		return name;
	}

	@Override
	public boolean isOla() {
		// True if at least one node is OLA; an empty sysplex gives false.
		for (ISMNode node : nodes) {
			if (node.isOla())
				return true;
		}
		return false;
	}

	@Override
	public String getNode() {
		// "*" addresses every node in the sysplex rather than one node.
		return "*";
	}

	@Override
	public boolean isActive() {
		return true;
	}
}
