/*
 * A Request that can carry an XML DOM document as its body. The three-argument constructor sets
 * the document, and the two-argument one leaves it null until setRequestDoc is called.
 */
package com.pribevio.isz;

import org.w3c.dom.Document;

public class PostRequest extends Request
{
	private Document requestDoc = null;
	
	public PostRequest(String request, int requestType, Document requestDoc)
	{
		super(request, requestType);
		this.requestDoc = requestDoc;
	}

	public PostRequest(String request, int requestType)
	{
		super(request, requestType);
	}

	public Document getRequestDoc()
	{
		return requestDoc;
	}

	public void setRequestDoc(Document requestDoc)
	{
		this.requestDoc = requestDoc;
	}
}
