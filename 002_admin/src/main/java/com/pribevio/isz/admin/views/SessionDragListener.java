/*
 * Lets a row of a session table be dragged: a drag starts only with something selected, and for
 * the SessionTransfer type the data is the first selected element.
 */
package com.pribevio.isz.admin.views;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Drag source of a session table: hands the selected MemberSession to SessionTransfer.
 */
public class SessionDragListener extends DragSourceAdapter {

	private TableViewer viewer;

	public SessionDragListener(TableViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		event.doit = !viewer.getSelection().isEmpty();
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		if (SessionTransfer.getInstance().isSupportedType(event.dataType)) {
			// Only the first selected element is handed over, even with several rows selected.
			event.data = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		}
	}
}
