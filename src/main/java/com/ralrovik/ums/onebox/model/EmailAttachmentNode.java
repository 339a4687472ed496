package com.ralrovik.ums.onebox.model;

/**
 * Attachment information
 * 
 * 
 */
public class EmailAttachmentNode
{
	
	public final static String CONTENTTYPE = "content-type";
	
	public final static String NAME = "name";
	
	public final static String CONTENTTRANSFERENCODING = "content-transfer-encoding";
	
	public final static String CONTENTID = "content-id";
	
	public final static String CONTENTDISPOSITION = "content-disposition";
	
	public final static String CHARSET = "charset";
	
	public String name;
	
	public String contentType;
	
	public String contentTransferEncoding;
	
	public String contentId;
	
	public String contentDisposition;
	
	public String localFileName;
	
	public String charset;
	
	/**
	 * Fills the field whose header key starts the trimmed line, matched case-insensitively; the
	 * value keeps its case. Each value skips the key plus two characters (charset skips the key plus
	 * one), e.g. "Content-Type: text/plain;" gives "text/plain".
	 */
	public void parseAttribute(String line)
	{
		
		String orgLine = line.trim();
		
		String lowerLine = orgLine.toLowerCase();
		
		if(lowerLine.startsWith(CONTENTTYPE))
		{
			contentType = orgLine.substring(CONTENTTYPE.length() + 2).replaceAll("\"", "").replace(";", "");
		}
		
		if(lowerLine.startsWith(NAME))
		{
			// Also drops the last character: name="a.txt" gives a.txt.
			name = orgLine.substring(NAME.length() + 2, orgLine.length() - 1).replaceAll("\"", "").replace(";","");
		}
		
		if(lowerLine.startsWith(CONTENTTRANSFERENCODING))
		{
			contentTransferEncoding = orgLine.substring(CONTENTTRANSFERENCODING.length() + 2).replaceAll("\"", "").replace(";","");
		}
		
		if(lowerLine.startsWith(CONTENTID))
		{
			// Angle brackets are stripped too: Content-ID: <img1> gives img1.
			contentId = orgLine.substring(CONTENTID.length() + 2).replaceAll("\"", "").replace(";","").replace("<", "").replace(">", "");
		}
		
		if(lowerLine.startsWith(CONTENTDISPOSITION))
		{
			contentDisposition = orgLine.substring(CONTENTDISPOSITION.length() + 2).replaceAll("\"", "").replace(";","");
		}
		
		if(lowerLine.startsWith(CHARSET))
		{
			charset = orgLine.substring(CHARSET.length() + 1).replaceAll("\"", "").replace(";","");
		}
		
	}
	
}
