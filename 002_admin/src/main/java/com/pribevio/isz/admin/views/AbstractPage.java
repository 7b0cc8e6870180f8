package com.pribevio.isz.admin.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Base class of the tree pages of the member parameters and group lists views.
 */
public abstract class AbstractPage {

	protected TreeColumn createColumn(Tree tree, String name, int width, Listener sortListener) {
		TreeColumn col = new TreeColumn(tree, SWT.NONE);
		col.setText(name);
		col.setToolTipText(name);
		// Columns can be dragged to a new place by the user.
		col.setMoveable(true);
		col.setWidth(width);
		// A click on the header goes to the page's sort listener.
		col.addListener(SWT.Selection, sortListener);
		return col;
	}
}
