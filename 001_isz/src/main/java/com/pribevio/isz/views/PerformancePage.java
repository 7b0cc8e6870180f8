/*
 * Shows a node's statistics on a tab as a scrolled form with four collapsible sections: terminals,
 * sessions, VTAM ACB/RPL counts and Miser buffers and compression. setInput stores the node, shows
 * a loading status and calls refresh. refresh sends an asynchronous "stats" request only when the
 * node passes checkAuth, and this page receives the reply in handleResponse. That method discards
 * the old form and shows any error as status; otherwise it rebuilds the form and fills each
 * section from the first matching element of the reply XML. One FormToolkit creates every widget
 * and is disposed with the tab.
 */
package com.pribevio.isz.views;

import com.pribevio.isz.IResponseListener;
import com.pribevio.isz.ISMNode;
import com.pribevio.isz.Messages;
import com.pribevio.isz.Request;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PerformancePage extends AbstractSystemPage implements IResponseListener {

	private static final String HELP_ID = "com.pribevio.isz.performancePage";
	private static final int PER_CENT = 100;
	/**
	 * Upper bound of the first terminal receive-size bucket; each following bucket doubles it.
	 */
	private static final int TERM_RECEIVE_LOW_LIMIT = 32;
	/**
	 * Once a bucket's upper bound passes this value, the bound is shown as "+" instead of a
	 * number.
	 */
	private static final int TERM_RECEIVE_HIGH_LIMIT = 2048;
	private static final String ATTR_O = "O";
	private static final String ATTR_I = "I";
	private static final String ATTR_B = "B";
	private static final String ATTR_N = "N";
	private static final String TAG_COMP = "Comp";
	private static final String TAG_OUT = "Out";
	private static final String TAG_IN = "In";
	private static final String ATTR_WHEN = "When";
	private static final String ATTR_MAX = "Max";
	private static final String ATTR_NOW = "Now";
	private static final String TAG_ACT = "Act";
	private static final String TAG_APP = "App";
	private static final String TAG_INT = "Int";
	private static final String TAG_MISER = "Miser";
	private static final String TAG_SESSIONS = "Sessions";
	private static final String TAG_TERMINALS = "Terminals";
	private static final String ATTR_RCVS = "Rcvs";
	private static final String ATTR_REISSUE = "Reiss";
	private static final String TAG_RPLS = "Rpls";
	private static final String TAG_ACBS = "Acbs";
	/**
	 * Fourteen-digit pattern, year down to seconds, used to parse the When attribute of the
	 * Now/Max statistics.
	 */
	private static final String DATE_FORMAT = "yyyyMMddHHmmss";
	/**
	 * Null except between createForm and the next clearForm; each successful reply builds a new
	 * form.
	 */
	private ScrolledForm form = null;
	private FormToolkit toolkit;
	private Section termSection;
	private Section sessSection;
	private Section vtamSection;
	private Section miserSection;
	/**
	 * Null until setInput is called; refresh does nothing while it is null.
	 */
	private ISMNode node = null;

	/**
	 * @param view - the view hosting this page
	 * @param tab - the tab item for this page
	 */
	public PerformancePage(SystemView view, TabItem tab) {

		super(view, tab);
		toolkit = new FormToolkit(getFolder().getDisplay());
		getTab().addDisposeListener(e -> toolkit.dispose()); // the page lives as long as its tab
	}

	/**
	 * Sections are laid out in the order of these calls and start without a client; the process
	 * methods fill them in after a reply arrives.
	 */
	private void createForm() {

		form = toolkit.createScrolledForm(getFolder());
		form.setText(Messages.systemView_performance_title);
		toolkit.decorateFormHeading(form.getForm());
		TableWrapLayout layout = new TableWrapLayout();
		form.getBody().setLayout(layout);
		
		createTerminalSection();
		createSessionSection();
		createVtamSection();
		createMiserSection();
		getTab().setControl(form);
	}

	private void createTerminalSection() {
		
		termSection = toolkit.createSection(form.getBody(), Section.TWISTIE | Section.TITLE_BAR | Section.DESCRIPTION);
		termSection.setText(Messages.performancePage_terminals_title);
		termSection.setDescription(Messages.performancePage_terminals_description);
		termSection.setExpanded(true);
	}

	private void createVtamSection() {
		
		vtamSection = toolkit.createSection(form.getBody(), Section.TWISTIE | Section.TITLE_BAR | Section.DESCRIPTION);
		vtamSection.setText(Messages.performancePage_vtam_title);
		vtamSection.setDescription(Messages.performancePage_vtam_description);
		vtamSection.setExpanded(true);
	}

	private void createSessionSection() {
		
		sessSection = toolkit.createSection(form.getBody(), Section.TWISTIE | Section.TITLE_BAR | Section.DESCRIPTION);
		sessSection.setText(Messages.performancePage_sessions_title);
		sessSection.setDescription(Messages.performancePage_sessions_description);
		sessSection.setExpanded(true);
	}

	private void createMiserSection() {
		
		miserSection = toolkit.createSection(form.getBody(), Section.TWISTIE | Section.TITLE_BAR | Section.DESCRIPTION);
		miserSection.setText(Messages.performancePage_miser_title);
		miserSection.setDescription(Messages.performancePage_miser_description);
		miserSection.setExpanded(true);
	}

	/**
	 * The tab's control is detached before the form is disposed, and form is reset to null so a
	 * second call only clears the control again.
	 */
	public void clearForm() {
		
		getTab().setControl(null);
		if (form != null) {
			form.dispose();
			form = null;
		}
	}

	public void setInput(ISMNode newNode) {
		
		node = newNode;
		String message; 
		// A node without a parent gets the plain-node message; one with a parent gets the sysplex
		// variant. Both are bound with the sysplex name and node name.
		if (newNode.getParent() == null) {
			message = Messages.systemView_status_nodeLoading;
		}
		else {
			message = Messages.systemView_status_plexnodeLoading;
		}
		String status = NLS.bind(message, newNode.getSysplexName(), newNode.getNode());
		setStatus(status);
		
		refresh();
	}

	/* (non-Javadoc)
	 * @see com.pribevio.isz.views.AbstractSystemPage#refresh()
	 */
	@Override
	public void refresh() {

		Request req;
		
		if (node != null) {
			// Without the "stats" authority no request is sent and the current form stays as it
			// is, with only the status changed.
			if (node.checkAuth("stats")) {
				// The node name is encoded before it is placed in the query string.
				req = new Request("stats?node=" + Messages.encode(node.getNode()), 7);
				// This page is the listener, so the reply comes back through handleResponse.
				node.getConnection().asyncRequest(req, this);
			}
			else {
				setStatus(Messages.unauthorised);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.pribevio.isz.IResponseListener#handleResponse(com.pribevio.isz.Request)
	 */
	public void handleResponse(Request req) {

		NodeList nl;
		String error;
		String message;
		
		// Check that the tab hasn't been disposed by the time the response comes in.
		if (getTab().isDisposed()) {
			return;
		}
		
		// The old form is removed before the error check, so a failed request leaves the tab empty
		// with only the error in the status.
		clearForm();
		error = req.getError();
		if (error != null) {
			setStatus(error);
			return;
		}
		
		// createForm must run first, because the process methods below fill the section fields it
		// has just created.
		createForm();
		nl = req.getDoc().getElementsByTagName(TAG_TERMINALS);
		processSection(termSection, nl);
		nl = req.getDoc().getElementsByTagName(TAG_SESSIONS);
		processSection(sessSection, nl);
		processVTAM(req.getDoc());
		nl = req.getDoc().getElementsByTagName(TAG_MISER);
		processMiser(nl);
		// The status uses the node field as it is now, not the request that produced this reply.
		if (node.getParent() == null) {
			message = Messages.systemView_status_nodeContent;
		}
		else {
			message = Messages.systemView_status_plexnodeContent;
		}
		setStatus(NLS.bind(message, new Object[] {node.getSysplexName(), node.getNode(), SimpleDateFormat.getDateTimeInstance().format(new Date())}));
		// Reflow after all clients are set, so the scrolled form recomputes its size for the new
		// content.
		form.reflow(true);
	}

	private void processVTAM(Document doc) {

		String[] parms;
		Element e;
		NodeList nl;
		
		// Removes any earlier client before a new one is attached to the section.
		if (vtamSection.getClient() != null) {
			vtamSection.getClient().dispose();
		}
		Composite client = toolkit.createComposite(vtamSection);
		client.setLayout(new RowLayout(SWT.VERTICAL));
		
		// ACB Stats
		nl = doc.getElementsByTagName(TAG_ACBS);
		// Only the first Acbs element is read; the reply must contain one.
		e = (Element) nl.item(0);
		parms = getStatParms(e);
		// The bound message receives the current count, the maximum and the formatted time of the
		// maximum as arguments 0, 1 and 2.
		toolkit.createLabel(client, NLS.bind(Messages.performancePage_vtam_acbstats, parms));
		
		// RPL Stats
		nl = doc.getElementsByTagName(TAG_RPLS);
		e = (Element) nl.item(0);
		parms = getStatParms(e);
		toolkit.createLabel(client, NLS.bind(Messages.performancePage_vtam_rplstats, parms));
		
		vtamSection.setClient(client);
		vtamSection.layout();
	}

	/**
	 * Builds a section's client from the first element of the list: an In/Out buffer grid, then
	 * the receive statistics, then the Act line, with separators between them.
	 */
	private void processSection(Section section, NodeList nl) {

		if (section.getClient() != null) {
			section.getClient().dispose();
		}
		Element el = (Element)nl.item(0);
		Composite client = toolkit.createComposite(section);
		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.fill = true;
		client.setLayout(layout);
		
		// Create the grid for input/output stats
		createStatGrid(el, client);

		toolkit.createLabel(client, null, SWT.SEPARATOR | SWT.HORIZONTAL);

		// Create the lines for receive buffer stats
		if (section == termSection) {
			createReceiveGrid(client, el.getAttribute(ATTR_RCVS));
		}
		else {
			createSessRcvLine(client, el);
		}
		
		toolkit.createLabel(client, null, SWT.SEPARATOR | SWT.HORIZONTAL);
		
		// ACTIVE
		NodeList actNodes = el.getElementsByTagName(TAG_ACT);
		Element e = (Element) actNodes.item(0);
		String[] parms = getStatParms(e);
		toolkit.createLabel(client, NLS.bind(Messages.systemView_performance_active, parms));
		
		section.setClient(client);
		section.layout();
	}

	/**
	 * Returns the Now and Max attributes as text and the When attribute reformatted in the default
	 * locale; an unparseable When becomes "??".
	 */
	private String[] getStatParms(Element e) {

		String[] parms;
		Date when;
		
		parms = new String[3];
		parms[0] = e.getAttribute(ATTR_NOW);
		parms[1] = e.getAttribute(ATTR_MAX);
		try {
			// A new parser is created on each call rather than shared between calls.
			when = new SimpleDateFormat(DATE_FORMAT).parse(e.getAttribute(ATTR_WHEN));
			parms[2] = DateFormat.getDateTimeInstance().format(when);
		} catch (ParseException ex) {
			parms[2] = "??";
		}
		
		return parms;
	}

	private void processMiser(NodeList nl) {
		
		if (miserSection.getClient() != null) {
			miserSection.getClient().dispose();
		}
		Element el = (Element)nl.item(0);
		Composite client = toolkit.createComposite(miserSection);
		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.fill = true;
		client.setLayout(layout);
		
		// Create the grid for Miser stats
		Composite grid = toolkit.createComposite(client);
		// Five columns: a row title followed by buffers, bytes in, bytes out and compression.
		GridLayout gl = new GridLayout(5, false);
		grid.setLayout(gl);
		
		// An empty label fills the top-left cell so the headings line up over the value columns.
		Label lab = toolkit.createLabel(grid, null);
		lab = toolkit.createLabel(grid, Messages.performancePage_miser_buffers, SWT.TRAIL);
		lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
		lab = toolkit.createLabel(grid, Messages.performancePage_miser_bytesIn, SWT.TRAIL);
		lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
		lab = toolkit.createLabel(grid, Messages.performancePage_miser_bytesOut, SWT.TRAIL);
		lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
		lab = toolkit.createLabel(grid, Messages.performancePage_miser_compression, SWT.TRAIL);
		lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));

		// Each call adds exactly five cells, one full row, to the grid.
		createMiserLine(Messages.performancePage_miser_inbound, grid, el.getElementsByTagName(TAG_IN));
		createMiserLine(Messages.performancePage_miser_outbound, grid, el.getElementsByTagName(TAG_OUT));
		createMiserLine(Messages.performancePage_miser_compressed, grid, el.getElementsByTagName(TAG_COMP));
		
		toolkit.createLabel(client, null, SWT.SEPARATOR | SWT.HORIZONTAL);
		
		createMiserBuffLine(Messages.performancePage_miser_appRead, el.getElementsByTagName(TAG_APP), client);
		createMiserBuffLine(Messages.performancePage_miser_intRead, el.getElementsByTagName(TAG_INT), client);
		
		miserSection.setClient(client);
		miserSection.layout();
	}

	/**
	 * N and B are parsed as int, so a non-numeric attribute throws NumberFormatException here,
	 * unlike createSessRcvLine, which falls back to zero.
	 */
	private void createMiserBuffLine(String message, NodeList nl, Composite client) {

		int buffs;
		int bytes;
		
		Element e = (Element)nl.item(0);
		buffs = Integer.parseInt(e.getAttribute(ATTR_N));
		bytes = Integer.parseInt(e.getAttribute(ATTR_B));
		toolkit.createLabel(client, NLS.bind(message, buffs, bytes));
	}

	private void createStatGrid(Element el, Composite parent) {

		Composite grid = toolkit.createComposite(parent);
		// Three columns: row title, buffer count and byte count.
		GridLayout gl = new GridLayout(3, false);
		grid.setLayout(gl);
		
		Label lab = toolkit.createLabel(grid, null);
		lab = toolkit.createLabel(grid, Messages.performancePage_stats_buffers, SWT.TRAIL);
		lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
		lab = toolkit.createLabel(grid, Messages.performancePage_stats_bytes, SWT.TRAIL);
		lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));

		NodeList nl = el.getElementsByTagName(TAG_IN);
		createStatLine(Messages.performancePage_stats_input, grid, nl);
		nl = el.getElementsByTagName(TAG_OUT);
		createStatLine(Messages.performancePage_stats_output, grid, nl);
	}

	/**
	 * Adds one three-cell row; the N and B attributes are shown as text without parsing.
	 */
	private void createStatLine(String title, Composite grid, NodeList nl) {

		Element e = (Element)nl.item(0);
		Label lab = toolkit.createLabel(grid, title);
		lab = toolkit.createLabel(grid, e.getAttribute(ATTR_N), SWT.TRAIL);
		lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
		lab = toolkit.createLabel(grid, e.getAttribute(ATTR_B), SWT.TRAIL);
		lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
	}

	private void createMiserLine(String title, Composite grid, NodeList nl) {

		int in;
		int out;
		int saved;
		int comp;
		
		Element e = (Element)nl.item(0);
		Label lab = toolkit.createLabel(grid, title);
		lab = toolkit.createLabel(grid, e.getAttribute(ATTR_B), SWT.TRAIL);
		lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
		in = Integer.parseInt(e.getAttribute(ATTR_I));
		lab = toolkit.createLabel(grid, e.getAttribute(ATTR_I), SWT.TRAIL);
		lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
		out = Integer.parseInt(e.getAttribute(ATTR_O));
		lab = toolkit.createLabel(grid, e.getAttribute(ATTR_O), SWT.TRAIL);
		lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
		// This is the percentage saved relative to the input, rounded half up. For example,
		// in=1000 and out=600 give saved=400, and (40000+500)/1000 gives 40 %. When in equals out,
		// the result is 0 without dividing.
		saved = in - out;
		// The long cast keeps saved * 100 from overflowing int, which would happen once saved
		// exceeds 21,474,836. When out is larger than in, the result is negative.
		comp = (saved == 0) ? 0 : (int) (((long) saved * PER_CENT + in / 2) / in);
		lab = toolkit.createLabel(grid, Integer.toString(comp) + " %", SWT.TRAIL);
		lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
	}

	/**
	 * Buckets run 1-32, 33-64, 65-128 and so on, one per comma-separated field. With eight fields
	 * the seventh is 1025-2048 and the eighth 2049-4096, shown as "2049" and "+".
	 */
	private void createReceiveGrid(Composite parent, String stats) {

		Label lab = toolkit.createLabel(parent, Messages.performancePage_terminal_receives);
		
		Composite grid = toolkit.createComposite(parent);
		GridLayout gl = new GridLayout(3, false);
		gl.horizontalSpacing = 10;
		grid.setLayout(gl);
		
		int lo;
		int hi;
		
		// heading
		lab = toolkit.createLabel(grid, Messages.performancePage_terminal_receives_from, SWT.TRAIL);
		lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
		lab = toolkit.createLabel(grid, Messages.performancePage_terminal_receives_to, SWT.TRAIL);
		lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
		lab = toolkit.createLabel(grid, Messages.performancePage_terminal_receives_count, SWT.TRAIL);
		lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
		
		//receives
		String[] stat = stats.split(",");
		lo = 1;
		hi = TERM_RECEIVE_LOW_LIMIT;
		for (int x = 0; x < stat.length; x++) {
			createReceiveLine(grid, lo, hi, Integer.parseInt(stat[x]));
			// The next bucket starts just above the current upper bound, which then doubles.
			lo = hi + 1;
			hi *= 2;
		}
	}

	private void createReceiveLine(Composite grid, int lo, int hi, int count) {

		String hiString;
		Label lab;
		
		// A bucket with a zero or negative count adds no cells at all, so the three-column rows
		// stay aligned.
		if (count > 0) {
			lab = toolkit.createLabel(grid, Integer.toString(lo), SWT.TRAIL);
			lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
			hiString = (hi > TERM_RECEIVE_HIGH_LIMIT) ? "+" : Integer.toString(hi);
			lab = toolkit.createLabel(grid, hiString, SWT.TRAIL);
			lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
			lab = toolkit.createLabel(grid, Integer.toString(count), SWT.TRAIL);
			lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
		}
	}

	private void createSessRcvLine(Composite client, Element el) {

		int rcvs = 0;
		int reiss = 0;
		
		// If Rcvs fails to parse, both values stay 0; if only Reiss fails, Rcvs keeps its parsed
		// value.
		try {
			rcvs = Integer.parseInt(el.getAttribute(ATTR_RCVS));
			reiss = Integer.parseInt(el.getAttribute(ATTR_REISSUE));
		} catch (NumberFormatException e) {
			// ignore
		}
		toolkit.createLabel(client, NLS.bind(Messages.performancePage_session_receives, Integer.valueOf(rcvs), Integer.valueOf(reiss)));
	}

	/* (non-Javadoc)
	 * @see com.pribevio.isz.views.AbstractSystemPage#getHelpId()
	 */
	@Override
	public String getHelpId() {
		
		return HELP_ID;
	}
}
