package com.pribevio.isz;

import org.eclipse.swt.graphics.Image;

/**
 * This interface is equivalent to the Object superclass in a TreeView.<br>
 * It will be a Connection, Sysplex or Node.
 * 
 */

public interface ITreeNode {
	
	public Object[] getChildren();
	public Object getParent();
	public boolean hasChildren();
	public String getText();

	/**
	 * The text to display on the tree. Will usually be the same as the text, but may be more
	 * depending on context. The most extreme is for a node that has no sysplex, in which case
	 * set the connection name too for uniqueness.
	 */
	public String getTreeText();

	/**
	 * May be null
	 */
	public Image getImage();
}
