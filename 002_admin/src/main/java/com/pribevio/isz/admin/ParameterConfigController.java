/*
 * Loads the parameter configuration from the currently selected node once, through a lazily
 * created singleton. It indexes each item by number in an array and by statement id in a map, and
 * keeps a list sorted by name. Parameter looks items up here when it is built. A connection change
 * sent through the sysplex listener clears the loaded guard and reloads. Registered
 * IParmConfigListener objects are told of load errors through fireConfigLoaded.
 */
package com.pribevio.isz.admin;

import com.pribevio.isz.ConnectionManager;
import com.pribevio.isz.ISMNode;
import com.pribevio.isz.ISwitchSysplexListener;
import com.pribevio.isz.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.common.EventManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ParameterConfigController extends EventManager implements ISwitchSysplexListener
{
	
	/**
	 * Guards loadParmConfigList; every failure path returns before it is set true, so the next
	 * call retries.
	 */
	private boolean runAlready = false;
	private static ParameterConfigController instance; 
	private List<ParameterConfigItem> parmConfigArrayList = new ArrayList<ParameterConfigItem>(); 
	/**
	 * Indexed by item number; unused numbers hold null.
	 */
	private ParameterConfigItem[] parmConfigArray = new ParameterConfigItem[]{};
	private Map<String, List<ParameterConfigItem>> stmtMap = new HashMap<String, List<ParameterConfigItem>>(); 
	
	private final static String ATTR_ID = "Id";
	
	private String moveableCharacters;
	private String configSuffix;
	
	private ConnectionManager conMan = ConnectionManager.getInstance();
	private ISMNode node;
	
	/**
	 * Creating the instance registers it for connection changes and sends the first config request
	 * at once.
	 */
	private ParameterConfigController()
	{
	    conMan.addSwitchSysplexListener(this);
	    loadParmConfigList();
	} 
		
		
	public static ParameterConfigController getInstance()
	{		
		if(instance == null)
		instance = new ParameterConfigController(); 
		return instance; 		
	}
	 
	public void loadParmConfigList()
	{
	    int maxId = 0;
	    
		if(!runAlready)
		{
			parmConfigArrayList = new ArrayList<ParameterConfigItem>();
			parmConfigArray = new ParameterConfigItem[]{};
			stmtMap = new HashMap<String, List<ParameterConfigItem>>(); 
			String query = "OLAGET?SF=GetConfigDetails"; 
			Request req = new Request(query, Request.REQ_COMMAND);
			// With no selected node the tables stay empty, so every number lookup returns null.
			node = conMan.getCurrentSelectedNode();
			if(node == null)
			{
			    runAlready = false; // load again on the next call
				return;
			} 
			node.getConnection().runRequest(req); 
			Document doc = req.getDoc();
			String error;
			if(doc == null)
			{
				error = req.getError();
				fireConfigLoaded(error); 
				return;
			}
			NodeList nl = doc.getElementsByTagName("Retcode");
			// The return code is checked only when exactly one Retcode element is present.
			if(nl.getLength() == 1)
			{   
			    Element el = (Element) nl.item(0);
				String retcode = el.getTextContent();
				if(!retcode.equals("0"))
				{
				    runAlready = false;
					return;
				}
			} 
		 
			// A reply without this element gives a null node, and getTextContent throws
			// NullPointerException.
			Node moveableNode = doc.getElementsByTagName("MoveableCharacters").item(0);
			moveableCharacters = moveableNode.getTextContent();

			Node suffixNode = doc.getElementsByTagName("ConfigSuffix").item(0);
			configSuffix = suffixNode.getTextContent(); 
			
			NodeList stmtNodes = doc.getElementsByTagName("Stmt");
			Element stmtNode = (Element) stmtNodes.item(0);
			if(stmtNode == null)
			{
				error = req.getError();
				fireConfigLoaded(error); 
			} 
			String id;
			for(int i = 0; i < stmtNodes.getLength(); i++)
			{
			    stmtNode = (Element) stmtNodes.item(i);
				id = stmtNode.getAttribute(ATTR_ID);
				List<ParameterConfigItem> stmtList = new ArrayList<ParameterConfigItem>();
				stmtMap.put(id, stmtList);
				NodeList parmNodes = stmtNode.getElementsByTagName("Parm");
				ParameterConfigItem pci; 
				for(int j = 0; j < parmNodes.getLength(); j++)
				{
				    Element parmNode = (Element) parmNodes.item(j);
					pci = new ParameterConfigItem(parmNode, id);
					parmConfigArrayList.add(pci);
					stmtList.add(pci);
					maxId = Math.max(maxId, pci.getNumber());
				}
			}
			// Sized by the largest item number so item N sits at index N; with numbers 1 and 4 the
			// length is 5 and indices 0, 2 and 3 stay null.
			parmConfigArray = new ParameterConfigItem[maxId + 1];
			for(ParameterConfigItem pci: parmConfigArrayList)
			{
				parmConfigArray[pci.getNumber()] = pci;
			}
			
			Comparator<Object> comparator = new Comparator<Object>()
			{
			    public int compare(Object o1, Object o2)
	            {
	                ParameterConfigItem pci1 = (ParameterConfigItem) o1;
                    ParameterConfigItem pci2 = (ParameterConfigItem) o2;

			        return pci1.getName().compareToIgnoreCase(pci2.getName());
	            }
			};

            // Sorting comes after the array is filled, so the number index is unaffected.
            Collections.sort(parmConfigArrayList, comparator);
		}//if run already
		runAlready = true;
	}//loadParmConfigList
	
	public void fireConfigLoaded(String inputError)
	{
		// Every registered listener must implement IParmConfigListener or the cast throws
		// ClassCastException.
		Object[] listeners = this.getListeners();
		for(int x = 0; x < listeners.length; x++)
		{
			IParmConfigListener l = (IParmConfigListener)listeners[x];
			l.parmConfigAmended(inputError);
		}
	}//fireConfigLoaded
	
	/**
	 * Returns null for numbers past the largest loaded one and for unused numbers within the
	 * range.
	 */
	public ParameterConfigItem getParmConfigItemFromNumber(int number)
	{
		if(number >= parmConfigArray.length)
		{
			return null;
		}
		else
		{
			return parmConfigArray[number];
		}		
	} 
	
	/**
	 * Matches names case-insensitively within one statement id and returns the first hit, or null
	 * if the statement or name is unknown.
	 */
	public ParameterConfigItem getParmConfigItemFromName(String name, String id)
	{
		List<ParameterConfigItem> list = stmtMap.get(id);
		if(list != null)
		{
			for(ParameterConfigItem pci: list)
			{
				if(name.equalsIgnoreCase(pci.getName()))
				{
					return pci;
				}			
			}//for
		}//if list
		return null;
		
	}//getParmConfigItemFromName

	/**
	 * Returns the live list stored in the map, or null for an unknown id.
	 */
	public List<ParameterConfigItem> getStmtParms(String id)
	{
		return stmtMap.get(id);	
	}

	public String getMoveableCharacters()
	{
		return moveableCharacters;
	}
	
	public String getConfigSuffix()
	{
		return configSuffix;		
	}

    /**
     * The guard has to be cleared first, or loadParmConfigList would skip the reload.
     */
    public void sysplexSwitched(int command)
    {
        // CONMAN_CONNECTION_CHANGED forces a full reload against the newly selected node.
        if(ConnectionManager.CONMAN_CONNECTION_CHANGED == command)
        {
            runAlready = false;
            loadParmConfigList();
        }
    }

	/**
	 * Registers as a non-view listener with the connection manager.
	 */
	@Override
    public int getListenerType()
    {
        return ConnectionManager.CONMAN_NON_VIEW;   
    }

}//class ParameterConfigController
