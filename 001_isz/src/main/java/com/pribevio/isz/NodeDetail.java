/*
 * Turns a DOM response document into a snapshot of one node. The first Node element is wrapped in
 * a SysplexNode, and the first Users, ACBs and Sessions elements are each read into a Stats object
 * holding seven integer attribute counts. All parsing happens in the constructor, and the getters
 * only return what was read then.
 */
package com.pribevio.isz;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NodeDetail
{
	private static final String TAG_NODE = "Node";
	private static final String TAG_USERS = "Users";
	private static final String TAG_ACBS = "ACBs";
	private static final String TAG_SESSIONS = "Sessions";

	public class Stats
	{
		private static final String ATTR_PRIME = "prime";
		private static final String ATTR_MIRROR = "mirror";
		private static final String ATTR_HIGH = "high";
		private static final String ATTR_INTER = "inter";
		private static final String ATTR_NONE = "none";
		private static final String ATTR_SBHIGH = "sbhigh";
		private static final String ATTR_SBINTER = "sbinter";

		private int prime;
		private int mirror;
		private int high;
		private int inter;
		private int none;
		private int sbHigh;
		private int sbInter;

		/**
		 * Searches the whole document in document order and uses only the first element named
		 * tagName. If there is none, every count keeps its default of 0, the same result as an
		 * element whose attributes are all missing.
		 */
		protected Stats(Document doc, String tagName)
		{
			NodeList nl = doc.getElementsByTagName(tagName);
			if (nl.getLength() > 0)
			{
				Element e = (Element) nl.item(0);
				prime = getStat(e, ATTR_PRIME);
				mirror = getStat(e, ATTR_MIRROR);
				high = getStat(e, ATTR_HIGH);
				inter = getStat(e, ATTR_INTER);
				none = getStat(e, ATTR_NONE);
				sbHigh = getStat(e, ATTR_SBHIGH);
				sbInter = getStat(e, ATTR_SBINTER);
			}
		}

		/**
		 * getAttribute returns an empty string for a missing attribute, which parseInt rejects. So
		 * a missing, blank, non-numeric ("12a") or out-of-int-range value reads as 0 instead of
		 * failing the whole parse, while "-3" parses to -3.
		 */
		private int getStat(Element e, String attr)
		{
			int stat;
			try
			{
				stat = Integer.parseInt(e.getAttribute(attr));
			}
			catch (NumberFormatException ex)
			{
				stat = 0;
			}
			return stat;
		}

		public int getPrime()
		{
			return prime;
		}

		public int getMirror()
		{
			return mirror;
		}

		public int getHigh()
		{
			return high;
		}

		public int getInter()
		{
			return inter;
		}

		public int getNone()
		{
			return none;
		}

		public int getSbHigh()
		{
			return sbHigh;
		}

		public int getSbInter()
		{
			return sbInter;
		}
	}

	private SysplexNode node;
	private Stats users;
	private Stats acbs;
	private Stats sessions;

	public NodeDetail(Document doc)
	{
		NodeList nl = doc.getElementsByTagName(TAG_NODE);
		// item(0) is null when the document has no Node element, and that null is passed to
		// SysplexNode as is.
		Element e = (Element) nl.item(0);
		node = new SysplexNode(e);

		users = new Stats(doc, TAG_USERS);
		acbs = new Stats(doc, TAG_ACBS);
		sessions = new Stats(doc, TAG_SESSIONS);
	}

	public SysplexNode getNode()
	{
		return node;
	}

	public Stats getUsers()
	{
		return users;
	}

	public Stats getAcbs()
	{
		return acbs;
	}

	public Stats getSessions()
	{
		return sessions;
	}
}
