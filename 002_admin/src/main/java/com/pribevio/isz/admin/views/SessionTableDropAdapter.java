package com.pribevio.isz.admin.views;

import com.pribevio.isz.admin.DDMember;
import com.pribevio.isz.admin.MemberSession;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drop adapter for a session table: copies a dragged session into the member stored under the
 * viewer key "DDMember".
 */
public class SessionTableDropAdapter extends ViewerDropAdapter {
	
	private SessionTransfer st;
	
	protected SessionTableDropAdapter(Viewer viewer) {
		super(viewer);
		st = SessionTransfer.getInstance();
	}

	public void dragEnter(DropTargetEvent event) {
		copyByDefault(event);
		super.dragEnter(event);
	}

	public void dragOperationChanged(DropTargetEvent event) {
		copyByDefault(event);
		super.dragOperationChanged(event);
	}

	// A drag with no key held asks for the default operation, which is taken as a copy.
	private static void copyByDefault(DropTargetEvent event) {
		if (event.detail == DND.DROP_DEFAULT) {
			event.detail = DND.DROP_COPY;
		}
	}

	public boolean performDrop(Object data) {
		DDMember toMember = (DDMember) getViewer().getData("DDMember");
		MemberSession ms = (MemberSession) data;
		if (ms == null || exists(ms)) {
			return false;
		}
		// The drop works on a clone owned by the target member, so the source member's session is
		// left in place.
		MemberSession newSession = ms.clone(toMember,null);
		toMember.addSession(newSession);
		newSession.setAdded(true);
		toMember.sessionChanged(true);
		// Resetting the input refreshes the table with the member's displayed sessions, as add and
		// copy do.
		getViewer().setInput(toMember.getDisplaySessions());
		return true;
	}

	public boolean validateDrop(Object target, int operation, TransferData type) {
		// Each dragged session is decoded through SessionTransfer, and a drop is refused when the
		// target member already holds a session with the same id, shown or filtered out. Some
		// platforms (GTK) hand over the data only at the drop, so performDrop checks again.
		if (st.isSupportedType(type)) {
			MemberSession from = (MemberSession) st.nativeToJava(type); //the session from which we copy
			return from == null || !exists(from);
		}
		return false;
	}

	private boolean exists(MemberSession from) {
		MemberSession[] existing = ((DDMember) getViewer().getData("DDMember")).getDisplaySessions(); //the target of the drop
		for (MemberSession es : existing) {
			//if this session already exists in target table
			if (from.getId().equals(es.getId())) {
				return true;
			}
		}
		return false;
	}
}
