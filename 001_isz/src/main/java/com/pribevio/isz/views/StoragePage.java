/*
 * Shows one node's storage report in a tab, rebuilding the whole form each time a response
 * arrives. refresh sends an asynchronous "qstore" request for the current node, and the connection
 * later calls handleResponse with the parsed XML. handleResponse disposes the old form, creates an
 * empty form with three sections, then fills each section from the document: overall figures from
 * a Storage element, a subpool table from every Pool element, and GFS details (header grid, usage
 * table with totals, statistics table) from the first GFS element. The managedTotal and usedTotal
 * fields carry running sums from the usage rows to the totals row within one build.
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Storage tab page; as the IResponseListener passed to asyncRequest it receives the qstore result
 * in handleResponse.
 */
public class StoragePage extends AbstractSystemPage implements IResponseListener
{
    /**
     * Returned by getHelpId.
     */
    private static final String HELP_ID = "com.pribevio.isz.storagePage";

    //Constants avoiding 'magic' numbers
    private static final int PER_CENT = 100;

    //Default column widths
    private static final int GFSSTATS_SMALL_COL_WIDTH = 75;
    private static final int GFSSTATS_FULL_COL_WIDTH = 75;
    private static final int GFSSTATS_FIRST_COL_WIDTH = 75;
    private static final int GFSSTATS_NUMBER_COL_WIDTH = 75;
    private static final int GFSSTATS_TO_COL_WIDTH = 40;
    private static final int GFSSTATS_FROM_COL_WIDTH = 40;
    private static final int SUBPOOL_WHEN_COL_WIDTH = 150;
    private static final int SUBPOOL_MAX_COL_WIDTH = 75;
    private static final int SUBPOOL_CURRENT_COL_WIDTH = 75;
    private static final int SUBPOOL_NAME_COL_WIDTH = 50;
    private static final int GFS_STARTUP_COL_WIDTH = 40;
    private static final int GFS_PERCENT_COL_WIDTH = 40;
    private static final int GFS_FREE_COL_WIDTH = 75;
    private static final int GFS_USED_COL_WIDTH = 75;
    private static final int GFS_MANAGED_COL_WIDTH = 75;
    private static final int GFS_TO_COL_WIDTH = 40;
    private static final int GFS_FROM_COL_WIDTH = 40;
    private static final int GFS_ID_COL_WIDTH = 40;

    //XML Tags and attributes
    private static final String TAG_STATS = "Stats";
    private static final String ATTR_LEN = "len";
    private static final String ATTR_ADDR = "addr";
    private static final String TAG_BITMAP = "Bitmap";
    private static final String TAG_CUSHION = "Cushion";
    private static final String ATTR_SML = "sml";
    private static final String ATTR_FULL = "full";
    private static final String ATTR_OK = "ok";
    private static final String ATTR_N = "n";
    private static final String ATTR_DEF = "def";
    private static final String ATTR_USED = "used";
    private static final String ATTR_MAN = "man";
    private static final String ATTR_TO = "to";
    private static final String ATTR_FM = "fm";
    private static final String ATTR_ID = "id";
    private static final String TAG_SUBMAP = "Submap";
    private static final String ATTR_MAXSTOR = "maxstor";
    private static final String ATTR_MAPTYPE = "maptype";
    /**
     * Pattern for the Pool "When" attribute: four-digit year followed by two-digit month, day,
     * hour, minute and second, with no separators; parsed in addPoolRow.
     */
    private static final String DATE_FORMAT = "yyyyMMddHHmmss";
    private static final String TAG_STORAGE = "Storage";
    private static final String TAG_POOL = "Pool";
    private static final String TAG_GFS = "GFS";
    private static final String ATTR_USE = "Use";
    private static final String ATTR_SUBP = "Subp";
    private static final String ATTR_OTHER = "Other";
    private static final String ATTR_MAX = "Max";
    private static final String ATTR_GFS = "Gfs";
    private static final String ATTR_NAME = "Name";
    private static final String ATTR_NOW = "Now";
    private static final String ATTR_WHEN = "When";    

    /**
     * Null until createForm runs and set back to null by clearForm; each response replaces it with
     * a new form.
     */
    private ScrolledForm form = null; 
    private FormToolkit toolkit;

    private Section storageSection;
    private Section subpoolSection;
    private Section gfsSection;

    /**
     * Set by setInput; refresh sends nothing while it is null.
     */
    private ISMNode node = null;


    /**
     * Running sum of the "man" values of all submaps in one build; reset in createGFSUsage, added
     * to by addUsageRow and read by addUsageTotalRow.
     */
    private long managedTotal;

    /**
     * Running sum of the "used" values, kept in step with managedTotal.
     */
    private long usedTotal;

    /**
     * The toolkit is bound to the folder's display and lives until the tab is disposed, so every
     * form rebuilt by handleResponse reuses it.
     */
    public StoragePage(SystemView view, TabItem tab)
    {
        super(view, tab);
        toolkit = new FormToolkit(getFolder().getDisplay());
        getTab().addDisposeListener(e -> toolkit.dispose()); // the page lives as long as its tab
    }

    /**
     * Builds an empty scrolled form with the storage, subpool and GFS sections in that order,
     * which is their display order. The sections stay empty until handleResponse gives each one a
     * client, so this must run before createStorageStats, createPoolStats and createGFSClient,
     * which use the section fields.
     */
    private void createForm()
    {
        form = toolkit.createScrolledForm(getFolder());
        form.setText(Messages.systemView_storage_title);
        toolkit.decorateFormHeading(form.getForm());

        TableWrapLayout layout = new TableWrapLayout();
        form.getBody().setLayout(layout);

        createStorageSection();
        createSubpoolSection();
        createGfsSection();       
                
        // Installing the form as the tab's control makes it visible; clearForm undoes this before
        // disposing.
        getTab().setControl(form);
    }

    private void createStorageSection()
    {
        // Each section can be collapsed with its twistie and starts out expanded.
        storageSection = toolkit.createSection(form.getBody(),  Section.TWISTIE | Section.TITLE_BAR | Section.DESCRIPTION);
        storageSection.setText(Messages.storagePage_storage_title);
        storageSection.setDescription(Messages.storagePage_storage_description);
        storageSection.setExpanded(true);
        
    }

    private void createSubpoolSection()
    {
        subpoolSection = toolkit.createSection(form.getBody(),  Section.TWISTIE | Section.TITLE_BAR | Section.DESCRIPTION);
        subpoolSection.setText(Messages.storagePage_subpools_title);
        subpoolSection.setDescription(Messages.storagePage_subpools_description);
        subpoolSection.setExpanded(true);
    }

    private void createGfsSection()
    {
        gfsSection = toolkit.createSection(form.getBody(),  Section.TWISTIE | Section.TITLE_BAR | Section.DESCRIPTION);
        gfsSection.setText(Messages.storagePage_gfs_title);
        gfsSection.setDescription(Messages.storagePage_gfs_description);
        gfsSection.setExpanded(true);
    }

    /**
     * Records the node and shows a loading status bound to its sysplex name and node name, with a
     * different message when the node has no parent. The old form stays on screen until
     * handleResponse replaces it.
     */
    public void setInput(ISMNode newNode)
    {
        node = newNode;
        String s = newNode.getParent() == null ? Messages.systemView_status_nodeLoading : Messages.systemView_status_plexnodeLoading;
        String status = NLS.bind(s, newNode.getSysplexName(), newNode.getNode());
        setStatus(status);
        refresh();
    }

    /**
     * Detaches the control from the tab before disposing it. When no form exists, only the tab
     * control is cleared, so repeated calls do no harm.
     */
    public void clearForm()
    {
        this.getTab().setControl(null);
        if (form != null)
        {
            form.dispose();
            form = null;
        }
    }

    @Override
    public void refresh()
    {
        if (node != null)
        {
            if (node.checkAuth("qstore"))
            {
                Request req = new Request("qstore?node=" + Messages.encode(node.getNode()), 7);
                node.getConnection().asyncRequest(req, this);
            }
            else
            {
                setStatus(Messages.unauthorised);
            }
        }
    }

    /**
     * Returns at once if the tab was disposed while the request was pending, because no widgets
     * can be built on it then. The old form is cleared first, so on error the tab shows no form,
     * only the error text in the status.
     */
    public void handleResponse(Request req)
    {
        if (getTab().isDisposed())
        {
            return;
        }
        clearForm();
        String error = req.getError();
        if (error != null)
        {
            setStatus(error);
        }
        else
        {            
            createForm();
            
            // Searches the whole document in document order; a Storage element also appears inside
            // GFS (see createGFSHeader), and item(0) takes whichever comes first. The response
            // must hold at least one.
            NodeList nl = req.getDoc().getElementsByTagName(TAG_STORAGE);
            Element e = (Element)nl.item(0);
            
            createStorageStats(e);
            
            // Every Pool element in the document becomes one subpool row.
            nl = req.getDoc().getElementsByTagName(TAG_POOL);
            createPoolStats(nl);
            
            // Only the first GFS element is used, inside createGFSClient.
            nl = req.getDoc().getElementsByTagName(TAG_GFS);
            createGFSClient(nl);
            // Recomputes the layout once all sections have clients, so the scrolled area fits the
            // new content.
            form.reflow(true);
            String message = node.getParent() == null ? Messages.systemView_status_nodeContent : Messages.systemView_status_plexnodeContent;
            // The time shown is when the response was displayed, in the default locale's date-time
            // style.
            Object [] bindings =  { node.getSysplexName(), node.getNode(), SimpleDateFormat.getDateTimeInstance().format(new Date()) };
            setStatus(NLS.bind(message, bindings));

        }
    }

    /**
     * Fills a two-column label/value grid with six rows. Values are shown as received, except
     * total allocated, which is computed as Subp + Other: Subp 1200 and Other 300 give 1500. Both
     * must parse as int, or NumberFormatException ends the build.
     */
    private void createStorageStats(Element e)
    {
        Composite grid = toolkit.createComposite(storageSection);
        GridLayout gl = new GridLayout(2, false);
        grid.setLayout(gl);
        
        Label lab = toolkit.createLabel(grid, Messages.storagePage_total_storage, SWT.RIGHT);
        lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
        lab = toolkit.createLabel(grid, e.getAttribute(ATTR_USE), SWT.RIGHT);
        lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
        
        lab = toolkit.createLabel(grid, Messages.storagePage_subpool_alloc, SWT.RIGHT);
        lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
        // Parsed only to compute the total; the label below shows the raw attribute text.
        int subp = Integer.parseInt(e.getAttribute(ATTR_SUBP));
        lab = toolkit.createLabel(grid, e.getAttribute(ATTR_SUBP), SWT.RIGHT);
        lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
        
        lab = toolkit.createLabel(grid, Messages.storagePage_other_alloc, SWT.RIGHT);
        lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
        int other = Integer.parseInt(e.getAttribute(ATTR_OTHER));
        lab = toolkit.createLabel(grid, e.getAttribute(ATTR_OTHER), SWT.RIGHT);
        lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
        
        lab = toolkit.createLabel(grid, Messages.storagePage_total_alloc, SWT.RIGHT);
        lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
        int total = subp + other;
        lab = toolkit.createLabel(grid, Integer.toString(total), SWT.RIGHT);
        lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
        
        lab = toolkit.createLabel(grid, Messages.storagePage_max_alloc, SWT.RIGHT);
        lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
        lab = toolkit.createLabel(grid, e.getAttribute(ATTR_MAX), SWT.RIGHT);
        lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
        
        lab = toolkit.createLabel(grid, Messages.storagePage_gfs_alloc, SWT.RIGHT);
        lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
        lab = toolkit.createLabel(grid, e.getAttribute(ATTR_GFS), SWT.RIGHT);
        lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
        // Makes the grid the section's content, then lays the section out again so the new grid is
        // sized.
        storageSection.setClient(grid);
        storageSection.layout();
    }
    
    /**
     * Adds one row per Pool element in list order, under name, current, max and when columns. An
     * empty list gives a table with headers only.
     */
    public void createPoolStats(NodeList nl)
    {
        Table poolTable = toolkit.createTable(subpoolSection, SWT.NONE);
        poolTable.setHeaderVisible(true);
        addColumn(poolTable, Messages.storagePage_subpool_column_name, SUBPOOL_NAME_COL_WIDTH, SWT.LEFT);
        addColumn(poolTable, Messages.storagePage_subpool_column_current, SUBPOOL_CURRENT_COL_WIDTH, SWT.RIGHT);
        addColumn(poolTable, Messages.storagePage_subpool_column_max, SUBPOOL_MAX_COL_WIDTH, SWT.RIGHT);
        addColumn(poolTable, Messages.storagePage_subpool_column_when, SUBPOOL_WHEN_COL_WIDTH, SWT.LEFT);
        
        for (int x = 0; x < nl.getLength(); x++)
        {
            Element e = (Element)nl.item(x);
            addPoolRow(poolTable, e);
        }
        // Packing resizes each column to fit its content and replaces the default widths given to
        // addColumn.
        for (int i = 0; i < poolTable.getColumnCount(); i++)
        {
            poolTable.getColumn(i).pack();
        }
        
        subpoolSection.setClient(poolTable);
        subpoolSection.layout();
    }
    
    /**
     * The style sets the column's text alignment; the width holds only until the column is packed.
     */
    private void addColumn(Table table, String text, int width, int style)
    {
        TableColumn column = new TableColumn(table, style);
        column.setText(text); 
        column.setWidth(width);
    }
    
    /**
     * The cell indexes 0 to 3 must match the column order set in createPoolStats.
     */
    private void addPoolRow(Table table, Element e)
    {
        TableItem row = new TableItem(table, SWT.NULL);
        row.setText(0, e.getAttribute(ATTR_NAME));
        row.setText(1, e.getAttribute(ATTR_NOW));
        row.setText(2, e.getAttribute(ATTR_MAX));
        try
        {
            // Text that does not match DATE_FORMAT from its start raises ParseException, and the
            // cell then shows "??" instead of failing the build.
            Date when = new SimpleDateFormat(DATE_FORMAT).parse(e.getAttribute(ATTR_WHEN));
            // Reformatted in the default locale's date-time style.
            row.setText(3, DateFormat.getDateTimeInstance().format(when));
        }
        catch (ParseException parseEx)
        {
            row.setText(3, "??");
        }
    }
    
    /**
     * Stacks the header, usage table and statistics table vertically in call order, all read from
     * the first GFS element.
     */
    private void createGFSClient(NodeList nl)
    {
        Composite gfsClient = toolkit.createComposite(gfsSection);        
        gfsClient.setLayout(new RowLayout(SWT.VERTICAL));
        Element e = (Element)nl.item(0);  
        createGFSHeader(e, gfsClient);
        
        createGFSUsage(e, gfsClient);
        
        createGFSStats(e, gfsClient);
        
        gfsSection.setClient(gfsClient);
        gfsSection.layout();
    }
    
    /**
     * The header line shows yes only when maxstor is exactly "Y"; any other value shows no. Below
     * it, a three-column grid lists address and length for the cushion, bitmap and storage
     * elements.
     */
    private void createGFSHeader(Element e, Composite parent)
    {
        String maxstor = e.getAttribute(ATTR_MAXSTOR).equals("Y") ? Messages.storagePage_yes : Messages.storagePage_no;
        String line = NLS.bind(Messages.storagePage_gfs_header, 
                maxstor, e.getAttribute(ATTR_MAPTYPE));
        Label lab = toolkit.createLabel(parent, line);
        
        Composite grid = toolkit.createComposite(parent);
        GridLayout gl = new GridLayout(3, false);        
        grid.setLayout(gl);
        
        // An empty label fills the top-left cell so the two headings sit over the address and
        // length columns.
        lab = toolkit.createLabel(grid, null);
        
        lab = toolkit.createLabel(grid, Messages.storagePage_gfs_title_address, SWT.RIGHT);
        lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
        lab = toolkit.createLabel(grid, Messages.storagePage_gfs_title_length, SWT.RIGHT);
        lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
        
        // Element.getElementsByTagName searches all descendants, not only direct children.
        NodeList nl = e.getElementsByTagName(TAG_CUSHION);      
        createGridLine(Messages.storagePage_gfs_cushion, grid, nl);
                      
        
        nl = e.getElementsByTagName(TAG_BITMAP);
        createGridLine(Messages.storagePage_gfs_bitmap, grid, nl);
        
        nl = e.getElementsByTagName(TAG_STORAGE);
        createGridLine(Messages.storagePage_gfs_storage, grid, nl);
    }
    
    /**
     * Adds one grid line of three cells: title, then address and length, taken from the first
     * element of the list only. The list must not be empty.
     */
    private void createGridLine(String title, Composite grid, NodeList nl)
    {
        Element e = (Element)nl.item(0);      
        Label lab = toolkit.createLabel(grid, title);
        lab = toolkit.createLabel(grid,  e.getAttribute(ATTR_ADDR), SWT.RIGHT);
        lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
        lab = toolkit.createLabel(grid,  e.getAttribute(ATTR_LEN), SWT.RIGHT);
        lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false));
    }
    
    /**
     * Order matters: totals are reset, each Submap row adds to them, and only then is the totals
     * row added, so it sees the complete sums. Packing comes last so the widths also cover the
     * totals row.
     */
    private void createGFSUsage(Element e, Composite parent)
    {
        toolkit.createLabel(parent, Messages.storagePage_gfs_usage);
        
        Table usageTable = toolkit.createTable(parent, SWT.NONE);
        usageTable.setHeaderVisible(true);
        addColumn(usageTable, Messages.storagePage_gfsusage_column_id, GFS_ID_COL_WIDTH, SWT.LEFT);
        addColumn(usageTable, Messages.storagePage_gfsusage_column_from, GFS_FROM_COL_WIDTH, SWT.RIGHT);
        addColumn(usageTable, Messages.storagePage_gfsusage_column_to, GFS_TO_COL_WIDTH, SWT.RIGHT);
        addColumn(usageTable, Messages.storagePage_gfsusage_column_managed, GFS_MANAGED_COL_WIDTH, SWT.RIGHT);
        addColumn(usageTable, Messages.storagePage_gfsusage_column_used, GFS_USED_COL_WIDTH, SWT.RIGHT);
        addColumn(usageTable, Messages.storagePage_gfsusage_column_free, GFS_FREE_COL_WIDTH, SWT.RIGHT);
        addColumn(usageTable, Messages.storagePage_gfsusage_column_percent, GFS_PERCENT_COL_WIDTH, SWT.RIGHT);
        addColumn(usageTable, Messages.storagePage_gfsusage_column_startup, GFS_STARTUP_COL_WIDTH, SWT.RIGHT);
        
        NodeList nl = e.getElementsByTagName(TAG_SUBMAP);  
        // The fields outlive each response; without this reset the totals would keep growing with
        // each refresh.
        managedTotal = 0;
        usedTotal = 0;
        for (int x = 0; x < nl.getLength(); x++)
        {
            Element submap = (Element)nl.item(x);  
            addUsageRow(usageTable, submap);
        }
        addUsageTotalRow(usageTable);
        for (int i = 0; i < usageTable.getColumnCount(); i++)
        {
            usageTable.getColumn(i).pack();
        }
    }
    
    /**
     * Shows id, range, managed and used as raw text, then derives free = managed - used and the
     * free percentage. Both man and used must parse as long. When used exceeds managed, free and
     * the percentage come out negative.
     */
    private void addUsageRow(Table table, Element e)
    {
        TableItem row = new TableItem(table, SWT.NULL);
        row.setText(0, e.getAttribute(ATTR_ID));
        row.setText(1, e.getAttribute(ATTR_FM));
        row.setText(2, e.getAttribute(ATTR_TO));
        long managed = Long.parseLong(e.getAttribute(ATTR_MAN));
        managedTotal += managed;
        row.setText(3, e.getAttribute(ATTR_MAN));
        long used = Long.parseLong(e.getAttribute(ATTR_USED));
        usedTotal += used;
        row.setText(4, e.getAttribute(ATTR_USED));
        long free = managed - used;
        row.setText(5, Long.toString(free));
        // Rounded percentage of the submap left free: (free * 100 + managed / 2) / managed, so a
        // half point rounds up. Example: managed 400, used 130, free 270 gives (27000 + 200) / 400
        // = 68. A submap with managed 0 throws ArithmeticException here.
        long percent = (free * PER_CENT + managed / 2) / managed;
        row.setText(6, Long.toString(percent) + "%");
        // Column 7 (startup) shows the "def" attribute unchanged.
        row.setText(7, e.getAttribute(ATTR_DEF));
    }
    
    /**
     * An empty row separates the totals from the submap rows. The totals row fills only the label,
     * managed, used, free and percent cells. Same rounding as the rows: managedTotal 1000 and
     * usedTotal 250 give free 750 and (75000 + 500) / 1000 = 75. With no submaps managedTotal is 0
     * and the division throws ArithmeticException.
     */
    private void addUsageTotalRow(Table table)
    {
        new TableItem(table, SWT.NULL);
        TableItem row = new TableItem(table, SWT.NULL);
        row.setText(0, Messages.storagePage_gfsusage_total);
        row.setText(3, Long.toString(managedTotal));
        row.setText(4, Long.toString(usedTotal));
        long free = managedTotal - usedTotal;
        row.setText(5, Long.toString(free));
        long percent = (free * PER_CENT + managedTotal / 2) / managedTotal;
        row.setText(6, Long.toString(percent) + "%");        
    }
    
    /**
     * Adds one row per Stats element under six columns, then packs each column to its content.
     */
    private void createGFSStats(Element e, Composite parent)
    {
        toolkit.createLabel(parent, Messages.storagePage_gfs_stats);
        
        Table statsTable = toolkit.createTable(parent, SWT.NONE);
        statsTable.setHeaderVisible(true);
        addColumn(statsTable, Messages.storagePage_gfsstats_column_from, GFSSTATS_FROM_COL_WIDTH, SWT.RIGHT);
        addColumn(statsTable, Messages.storagePage_gfsstats_column_to, GFSSTATS_TO_COL_WIDTH, SWT.RIGHT);
        addColumn(statsTable, Messages.storagePage_gfsstats_column_number, GFSSTATS_NUMBER_COL_WIDTH, SWT.RIGHT);
        addColumn(statsTable, Messages.storagePage_gfsstats_column_first, GFSSTATS_FIRST_COL_WIDTH, SWT.RIGHT);
        addColumn(statsTable, Messages.storagePage_gfsstats_column_full, GFSSTATS_FULL_COL_WIDTH, SWT.RIGHT);
        addColumn(statsTable, Messages.storagePage_gfsstats_column_small, GFSSTATS_SMALL_COL_WIDTH, SWT.RIGHT);
        
        NodeList nl = e.getElementsByTagName(TAG_STATS);
        for (int x = 0; x < nl.getLength(); x++)
        {
            Element stats = (Element)nl.item(x);  
            addStatsRow(statsTable, stats);
        }
        for (int i = 0; i < statsTable.getColumnCount(); i++)
        {
            statsTable.getColumn(i).pack();
        }
 
    }
    
    /**
     * All six cells show the attribute text unchanged, in the column order set in createGFSStats.
     */
    private void addStatsRow(Table table, Element e)
    {
        TableItem row = new TableItem(table, SWT.NULL);
        row.setText(0, e.getAttribute(ATTR_FM));
        row.setText(1, e.getAttribute(ATTR_TO));
        row.setText(2, e.getAttribute(ATTR_N));
        row.setText(3, e.getAttribute(ATTR_OK));
        row.setText(4, e.getAttribute(ATTR_FULL));
        row.setText(5, e.getAttribute(ATTR_SML));
    }

	/**
	 * Supplies the help context id for this page.
	 */
	@Override
	public String getHelpId() {
		return HELP_ID;
	}

}
