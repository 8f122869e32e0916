/*
 * Reads, queries, renders and writes W3C DOM trees, and turns objects into XML by reflection.
 * Parsing goes through getXMLStringDocument or the two file loaders, which detect the declared
 * charset with getEncoding, store it in the instance field encoding and return null on any
 * failure. The lookup helpers then find children case-insensitively and collect their direct text.
 * Output goes through Node2String, Document2String and Document2File, which pass text and
 * attribute values through the shared rPl.MkEntity. serializeObject walks public fields and
 * dispatches by type name to the SerializeJavaLangType, SerializeJavaUtilType, SerializeJavaArray
 * and SerializePrimitiveType helpers, which call back into serializeObject for nested values.
 */
package tChat.server;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.FileWriter;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

import tChat.xReplaceString;
import tChat.xSupport;

/**
 * Only the two file loaders write instance state; every other helper works on its arguments alone.
 */
public class xXMLSupport
{
	/**
	 * Holds the charset name that getXMLFileDocument or getXMLFileDocumentStrpWS last detected. It
	 * stays null until one of them has read a file's bytes. It is set before parsing, so it
	 * changes even when that load then returns null.
	 */
	public String encoding =null;
	
	/**
	 * Shared by every instance and thread: rPl.MkEntity handles all text and attribute values
	 * written out, and xS.getFileBytes supplies file contents to both file loaders.
	 */
	static final xReplaceString   rPl =new xReplaceString();
	static final xSupport xS =new xSupport();

	
	/*Color from XML-node*/
	/*
	 *	<myTag>
	 *    <nodename> 
	 *      <red/> <green/> <blue/>
	 *    
	 */	
	public static final String getNodeRGBByName(Node node,String nodename)
	{
		// The nodename child is looked up once per channel, and names match ignoring case. If that
		// child is missing, getChildByName receives null and throws NullPointerException.
		String str_red	=getChildTextByName(getChildByName(node,nodename),"red");
		String str_green=getChildTextByName(getChildByName(node,nodename),"green");
		String str_blue	=getChildTextByName(getChildByName(node,nodename),"blue");
		// A missing channel child reads as "", and parseInt then throws NumberFormatException.
		// Color accepts only 0 to 255 per channel, so 300 throws IllegalArgumentException.
		// Example: red 255, green 128, blue 0 builds new Color(255,128,0), which is handed to
		// xColors.getColorStringRGB.
		return xColors.getColorStringRGB( new Color(	 Integer.parseInt(str_red)
														,Integer.parseInt(str_green)
														,Integer.parseInt(str_blue)));
	}
	
	/*--- get/set Nodes: get a Childnode, a Subnode, load an Attribute -----------------------------------------------*/
	public static final Node createNode(Document doc,String name,String value)
	{
		// A null or empty value gives an element with no text child, so both give the same node;
		// only a non-empty value goes through setNodeText.
		Node rc=doc.createElement(name);
		if (value!=null && value.length()>0) setNodeText(doc,rc,value);
		return (rc);
	}
	public static final Node setNodeText(Document doc,Node node,String value)
	{
		// Returns the new text node, or null when node, doc or value is null. With a real node but
		// a null doc or value, the old text children are still removed, so the node ends up
		// without text.
		if (node!=null) 
		{
			// Old text children go first so the value replaces the text instead of being added to
			// it. Element children keep their order, and the new text lands after them.
			removeTextNodes(node);
			if(doc!=null&&value!=null)
			{
				Text textnode =doc.createTextNode(value);
				node.appendChild( textnode );
				return(textnode);
			}
		}
		return(null);
	}

	/**
	 * The file is written in the charset that the encoding argument names, which also goes into
	 * the XML declaration.
	 */
	public static final void Document2File(Document doc,String filename,String encoding) throws Exception
	{
		FileWriter fw;
		// Charset.forName throws for a name it does not know, before the file is opened. The whole
		// document is rendered into one string in memory and written in one call.
		fw=new FileWriter(filename,Charset.forName(encoding));
		fw.write(Document2String(doc,encoding));
		fw.close();
	}
	public static final String Document2String(Document doc,String encoding)
	{
		// Only the document element is rendered, after the XML declaration and a stylesheet
		// processing instruction, with no line breaks, so comments or a doctype outside the root
		// are lost. The root is passed instead of the document, because a node named "#document"
		// renders as "" in Node2String. The encoding is inserted as given, e.g. UTF-8 gives
		// encoding='UTF-8'.
		return (new StringBuffer()	.append("<?xml version='1.0' encoding='").append(encoding).append("'?>")
									.append("<?xml-stylesheet type='text/xml'?>")
									.append(Node2String(doc.getDocumentElement()))
									.toString());
	}
	public static final void removeTextNodes(Node n)
	{
		NodeList nodes =n.getChildNodes();
		if(nodes==null)return;
		// Walks backwards because the child list is live: removing child i shifts the later ones
		// down, so a forward loop would skip the sibling after each removed text node. Only direct
		// children named "#text" go; comments and CDATA sections stay.
		for(int i =nodes.getLength()-1;i>=0;i--)
		{
			Node nd =nodes.item(i);
			if (nd.getNodeName().compareTo("#text")==0) { n.removeChild( nd );}
		}
	}
	public static final Node getNodeByName(Node n,String name)
	{
		// Searches depth first in document order, ignoring case, for the first descendant with the
		// name; n itself is never compared. Each child is tested and then fully searched before
		// its next sibling, so in a>b>c plus a second c directly under a, the c inside b is
		// returned.
		if(n==null)return(null);
		NodeList nodes =n.getChildNodes();
		if(nodes==null)return(null);
		int lngt =nodes.getLength();
		for(int i=0;i<lngt;i++)
		{
			Node node =nodes.item(i);
			if(node==null)continue;
			String str =node.getNodeName();
			if(str!=null && str.compareToIgnoreCase(name)==0) {return node;}
			else if(node.hasChildNodes())
			{
				node =getNodeByName(node,name);
				if(node!=null)return(node);
			}
		}
		return(null);
	}
	public static final Node getChildByName(Node n,String name)
	{
		// Looks only at direct children and returns the first whose name matches ignoring case, so
		// "RED" finds red. Unlike getNodeByName it does not check n for null, so a null parent
		// throws NullPointerException.
		NodeList nds = n.getChildNodes();
		if(nds==null)return(null);
		int lng =nds.getLength();
		for(int i=0;i<lng;i++)
		{
			Node node =nds.item(i);
			if(node==null)continue;
			String str =node.getNodeName();
			if(str!=null && str.compareToIgnoreCase(name)==0) return node;
		}
		return(null);
	}
	/**
	 * A missing child reads as "" here and as false in the boolean variant, because getNodeText
	 * and getNodeBoolean both accept null.
	 */
	public static final String  getChildTextByName(Node n,String name) { return getNodeText(getChildByName(n,name)); }
	public static final boolean getChildBooleanByName(Node n,String name) { return getNodeBoolean(getChildByName(n,name)); }
	public static final boolean getNodeBoolean(Node n)
	{
		try
		{
			// Collects the node's own value plus its direct text children and ignores text inside
			// nested elements. The trimmed result is true only for true, yes, 1 or on in any
			// letter case: " Yes " is true, while "2" or "" is false. A null node or any exception
			// also gives false. Unlike getNodeText, the text is not passed through rPl.MkEntity.
			if(n==null)return(false);
			// normalize merges adjacent text nodes in place, so a text value split across several
			// nodes is read as one run.
			n.normalize();
			StringBuffer sb =new StringBuffer();
			String str;
			str =n.getNodeValue();
			if(str!=null)sb.append(str);
			NodeList nodes =n.getChildNodes();
			if(nodes!=null)
			{
				int len =nodes.getLength();
				for (int i =0;i<len;i++)
				{
					// From here on, n names each child in turn, not the node passed in.
					n =nodes.item(i);
					if(n!=null)
					{
						str=n.getNodeName();
						if(str!=null && str.startsWith("#text"))
						{
							str =n.getNodeValue();
							if(str!=null)sb.append(str);
						}
					}
				}
			}
			str =sb.toString().trim();
			if( str.compareToIgnoreCase("true")==0 || str.compareToIgnoreCase("yes")==0 || str.compareToIgnoreCase("1")==0 || str.compareToIgnoreCase("on")==0) return (true);
			return(false);
		}
		catch(Exception e){return(false);}
	}

	public static final String getNodeText(Node n)
	{

		// Builds the text the same way as getNodeBoolean. An element has a null node value, so
		// only its direct text children count: x, then element b holding y, then z gives "xz". A
		// text node passed in gives its own value, and a null node gives "".
		if(n!=null)
		{
			n.normalize();
			StringBuffer sb=new StringBuffer();
			String str;

			str =n.getNodeValue();
			if(str!=null)sb.append(str);

			NodeList nodes =n.getChildNodes();
			if(nodes!=null)
			{
				int len =nodes.getLength();
				for (int i =0;i<len;i++)
				{
					n =nodes.item(i);
					if(n!=null)
					{
						str=n.getNodeName();
						if(str!=null && str.startsWith("#text"))
						{
							str =n.getNodeValue();
							if(str!=null)sb.append(str);
						}
					}
				}
			}
			// The joined text is not trimmed, so " Bob " keeps its spaces, and it passes through
			// rPl.MkEntity before it is returned.
			return( rPl.MkEntity(sb.toString()) );
		}
		return("");
	}
	/*--- Renderring ------------------------------------------------------------------*/
	public static final String Node2String(Node node)
	{
		final String NAMETEXT="#text";
		final String ND="#";
		// Renders an element with its attributes and whole subtree as one string, with no added
		// whitespace. A text node renders as its value passed through rPl.MkEntity.
		String nname = node.getNodeName();
		if (nname.compareTo(NAMETEXT)==0) {return( rPl.MkEntity(node.getNodeValue()) );}
		// Any other node whose name starts with '#' renders as "", which drops comments, CDATA
		// sections and a document node. Element names come from getNodeName, so a namespace prefix
		// is kept.
		if(nname.startsWith(ND))return("");
		StringBuffer sb=new StringBuffer();
		//============= NodeName ==============
		sb.append("<").append(nname);

		//============== IMPLANT ALL ATTRIBUTES ========================
		NamedNodeMap map= node.getAttributes();
		if (map!=null)
		{
			int max =map.getLength();
			if (max>0)
			{
				for (int i=0;i<max;i++)
				{
					Node n =map.item(i);
					String val =rPl.MkEntity(n.getNodeValue());
					// An attribute whose value comes back null or empty from rPl.MkEntity is left
					// out, so an empty attribute disappears on output; the rest follow the order
					// of the attribute map.
					if (val!=null && val.length() > 0) {sb.append(" ").append(n.getNodeName()).append("=\"").append(val).append("\"");}
				}
			}
		}
		//============== ATTRIBUTES END ========================
		sb.append(">");
		//==============IMPLEMENT ALL CHILDREN =======================
		NodeList nds=node.getChildNodes();
		int max=nds.getLength();
		for(int i=0;i<max;i++)
		{
			Node n =nds.item(i);
			// Text children are written directly and other '#' children are skipped, which matches
			// the checks at the top for a node passed in on its own.
			if (n.getNodeName().compareTo(NAMETEXT)==0){ sb.append(rPl.MkEntity(n.getNodeValue()) );}
			else if (!n.getNodeName().startsWith(ND)) {sb.append(Node2String(n));}
		}
		// Every element gets a separate closing tag even when it has no children, so an empty br
		// element comes out as an opening br followed by a closing br.
		sb .append("</").append(nname).append(">");
		return(sb.toString());
	}

	public static final String getAttribute(Node node,String attribute)
	{
		// Returns the raw value, without rPl.MkEntity. Non-element nodes have no attribute map, so
		// they give null, as does a missing attribute; an attribute present with an empty value
		// gives "".
		NamedNodeMap map= node.getAttributes();
		if(map!=null)
		{
			Node n =map.getNamedItem(attribute);
			if(n!=null)return(n.getNodeValue());
		}
		return(null);
	}
	public static final String getEncoding(String s)
	{
		try
		{

			/*Check the first 200 characters for the String Encoding */
			if(s.length()>200) s=s.substring(0,200);
			// Only the first 200 characters are searched for "encoding", in any letter case and
			// anywhere in them, not only in the declaration. Without it the result is ISO-8859-1.
			int pos =s.toLowerCase().indexOf("encoding");
			if(pos<0)return("ISO-8859-1");
			// Splitting on both quote kinds makes the first token the text up to the opening quote
			// and the second the value: encoding='UTF-8'?> splits into encoding=, UTF-8 and ?>, so
			// UTF-8 is returned. With no quote after the word, nextToken runs out and the catch
			// returns ISO-8859-1, as it also does for a null string.
			StringTokenizer st =new StringTokenizer(s.substring(pos),"\"'");
			st.nextToken();
			return(st.nextToken());
		}
		catch(Exception e)
              	{
			return("ISO-8859-1");
		}
	}
	public static final String getEncoding(byte[] buffer)
	{
		try
		{
			/*Check the first 100 Bytes for the String Encoding */
			String s =new String(buffer);
			byte[] bb =new byte[200];
			byte[] b1 =new byte[1];
			String firstChar="";
			// The first byte decides how the rest is sampled; it is turned into a character with
			// the platform default charset. An empty buffer throws here and ends in the catch.
			b1[0]=buffer[0];
			firstChar=new String(b1).substring(0,1);
			//if not starting with '<' there is maybe utf-16
			if( firstChar.compareTo("<")!=0 )
			{
				// When the data does not start with '<', bytes 1, 3, 5 and so on up to 199 are
				// sampled. This picks out the character codes of text stored two bytes per
				// character with the code in the second byte. The buffer must then hold at least
				// 200 bytes.
				int index=1;
				for( int h=0; h<100;h++)
				{
					bb[h] = buffer[index];
					index +=2;
				}
			}
			else
			{
				// Otherwise the first 100 bytes are copied as they are, so a buffer shorter than
				// 100 bytes throws and falls back to ISO-8859-1 even if it declares another
				// charset.
				for( int h=0; h<100;h++) bb[h] = buffer[h];
			}

			s=new String(bb);
			// bb has 200 slots but only the first 100 are filled, and the zero-filled tail cannot
			// contain the word. The search and tokenizing then work as in getEncoding(String).
			int pos =s.toLowerCase().indexOf("encoding");
			if(pos<0)return("ISO-8859-1");
			StringTokenizer st =new StringTokenizer(s.substring(pos),"\"'");			
			st.nextToken();			
			return(st.nextToken());
		}
		catch(Exception e)
              	{
			System.out.println("No encoding spezified: using default 'ISO-8859-1'");
			return("ISO-8859-1");
		}
	}
	public static final Document getXMLStringDocument(String str)
	{
		DocumentBuilderFactory dbf=null;
		DocumentBuilder db = null;
		try
		{
			// These parser settings are the same in all three loaders: no validation, namespace
			// support, comments dropped. A parser that does not support one of the features makes
			// setFeature throw, and that ends in the same null return as a parse error.
			dbf =DocumentBuilderFactory.newInstance();
			dbf.setValidating(false);
			dbf.setNamespaceAware(true);
			dbf.setIgnoringElementContentWhitespace( true );
			dbf.setIgnoringComments( true );
			// no external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			db =dbf.newDocumentBuilder();
			// The string is read as characters, so a declared encoding, or none, does not matter.
			return(db.parse(new InputSource(new StringReader(str))));
		}
		catch(Exception e){ return(null); }
	}
	
	private static final String strpXMLText(String str)
	{
		// Returns the text unchanged, surrounding whitespace included, if it has any
		// non-whitespace character, and "" otherwise. " hi " stays as it is, and a line break
		// followed by spaces becomes "".
		int count =str.length();
		for(int i=0;i<count;i++)
		{
			if(!Character.isWhitespace(str.charAt(i))) return(str);
		}		
		return("");
	}

	/**
	 * Drops text runs that are only whitespace between tags and keeps every tag and every other
	 * text run as it is. Example: a, line break, b, hi, end b, line break, end a becomes the same
	 * tags with only "hi" between them.
	 */
	public static final String stripXMLString(String xmlData)
	{
		int p_old=0;
		StringBuffer sb_new=new StringBuffer(10000);
		String xmlData_new;

		int p=0;
		int p_closer=0;
		int p_opener=0;

		boolean flt=false;
		
		xmlData_new =xmlData.trim();
		
		while(!flt)
		{
			// Each round copies one tag, from '<' to the first '>' after it, and then looks at the
			// text up to the next '<'. Every '<' counts as the start of a tag, including those of
			// the declaration, comments and processing instructions.
			p_opener=xmlData_new.indexOf("<",p_old);
			if(p_opener>=0)
			{
				p =xmlData_new.indexOf(">",p_opener+1);
				p_closer=xmlData_new.indexOf("<",p+1);
				
				sb_new.append( xmlData_new.substring(p_opener,p+1) );
				if(p_closer>=0)
				{
					if(p_closer-p>1) { sb_new.append(strpXMLText(xmlData_new.substring(p+1,p_closer))); }
				}
				else
				{
					// With no '<' after the current tag the loop ends, so text after the last tag
					// is not copied. Because the input was trimmed, a document ending in a tag
					// loses nothing.
					flt=true;
					continue;
				}
				// The next round starts at the '<' just found, so each tag is copied once.
				p_old =p_closer;
			}
			else
			{
				flt=true;
				continue;
			}
		}
		return( sb_new.toString() );
	}
	public final Document getXMLFileDocumentStrpWS(String filename)
	{
		DocumentBuilderFactory dbf=null;
		DocumentBuilder db = null;
		try
		{
			// Returns null when xS.getFileBytes gives null. Otherwise the charset is detected from
			// the raw bytes, stored in the field and used to decode the file; an unknown charset
			// name throws and ends in the null return.
			byte[] b =xS.getFileBytes(filename);
			if(b==null) return(null);
			encoding =getEncoding(b);
			// The file is decoded before stripping so that multi-byte characters stay whole while
			// whitespace runs are removed.
			String str =stripXMLString(new String( b,encoding));

			dbf =DocumentBuilderFactory.newInstance();
			dbf.setValidating(false);
			dbf.setNamespaceAware(true);
			dbf.setIgnoringElementContentWhitespace( true );
			dbf.setIgnoringComments( true );
			// no external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			db =dbf.newDocumentBuilder();
			// The stripped string is turned back into bytes with the charset its own declaration
			// names, found again by getEncoding(String), so the bytes the parser reads match that
			// declaration. Example: a file declaring UTF-8 is decoded, stripped and encoded again
			// as UTF-8.
			return(db.parse(new ByteArrayInputStream(str.getBytes(getEncoding(str)))));
		}
		catch(Exception e){ return(null); }
	}
	public final Document getXMLFileDocument(String filename)
	{
		DocumentBuilderFactory dbf=null;
		DocumentBuilder db = null;
		InputSource is = null;
		try
		{
			byte[] b =xS.getFileBytes(filename);
			if(b==null)return(null);
			// Here the detected name is only stored in the field. The parser gets the unchanged
			// bytes and works out the charset itself, and no whitespace is stripped beforehand.
			encoding =getEncoding(b);
			is =new InputSource(new ByteArrayInputStream(b));
			dbf =DocumentBuilderFactory.newInstance();
			dbf.setValidating(false);
			dbf.setNamespaceAware(true);
			dbf.setIgnoringElementContentWhitespace( true );
			dbf.setIgnoringComments( true );
			// no external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			db =dbf.newDocumentBuilder();
			return(db.parse(is));
		}
		catch(Exception e){ return(null); }
	}

	
	/*---------------------------------------------------------------------*/
	//									Serialization
	/*---------------------------------------------------------------------*/
	public final String serializeObject(Object o) throws Exception
	{
		// A null field of a user class produces no element, as in the helpers.
		if(o==null) return("");
		// java.lang, java.util and array values go straight to their helpers. Any other object
		// becomes an element named by its full class name, holding one child per public field.
		// getFields also returns inherited and static public fields and guarantees no order, so
		// the order of the child elements is not fixed.
		Class clss				=o.getClass();
		String classname		=clss.getName();
		Field[] fields			=clss.getFields();
		int len					=Array.getLength(fields);
		String temptype			="";
		StringBuffer retString	=new StringBuffer(200);

		// Class.getName gives names like java.lang.String, while Class.toString on a field type
		// gives class java.lang.String. Each test accepts both forms, so the same helpers work for
		// runtime values and for declared field types.
		if ((classname.length()>=16 && classname.substring(0,16).compareTo("class java.lang.")  == 0) ||
			(classname.length()>=10 && classname.substring(0,10).compareTo("java.lang.")  == 0) )
		{
			temptype =classname;
			// The class name also serves as the element name, so
			// serializeObject(Integer.valueOf(5)) gives a java.lang.Integer element holding 5.
			return(SerializeJavaLangType(o,classname,temptype));
		}
		else if(	(classname.length()>=16 && classname.substring(0,16).compareTo("class java.util.")  == 0) ||
					(classname.length()>=10 && classname.substring(0,10).compareTo("java.util.")  == 0) )
		{
			temptype	=classname;
			String ccn	=SerializeJavaUtilType(o,classname,temptype);
			retString.append(ccn);
			return(ccn);
		}
		else if(	(classname.length()>=7 && classname.substring(0,7).compareTo("class [")  == 0) ||
					(classname.length()>=1 && classname.substring(0,1).compareTo("[")  == 0) )
		{
			temptype	=classname;
			String ccn	=SerializeJavaArray(o,classname,temptype);
			retString.append(ccn);
			return(ccn);
		}
		else
		{
			//Baue Root-VElement
			retString.append("<").append(classname).append(">");
			String fieldname;
			// Each public field is dispatched by the string of its declared type, e.g. int, class
			// java.lang.String or class [I. Interface types such as interface java.util.List match
			// none of the prefixes and go to the last branch.
			for(int z=0;z<len;z++)
			{
				Field f 	= fields[z];
				Class ft 	= f.getType();
				String ftn	= ft.toString();
				if(ft.isPrimitive())
				{
					fieldname	=f.getName();
					retString.append(SerializePrimitiveType(o,f,fieldname,ftn));
				}
				else if (   (ftn.length()>=16 && ftn.substring(0,16).compareTo("class java.lang.") == 0  ) ||
							(ftn.length()>=10 && ftn.substring(0,10).compareTo("java.lang.") == 0  )  )
				{
					retString.append(SerializeJavaLangType(f.get(o),f.getName(),ftn));
				}
				else if (  (ftn.length()>=16 && ftn.substring(0,16).compareTo("class java.util.") == 0  ) ||
						   (ftn.length()>=10 && ftn.substring(0,10).compareTo("java.util.") == 0  ) )
				{
					retString.append(SerializeJavaUtilType(f.get(o),f.getName(),ftn));
				}
				else if ((ftn.length()>7 && ftn.substring(0,7).compareTo("class [") == 0  ) ||
						(ftn.length()>1 && ftn.substring(0,1).compareTo("[") == 0  ))
				{
					retString.append(SerializeJavaArray(f.get(o),f.getName(),ftn));
				}
				else
				{
					// Nested values are written by serializeObject, which names the element after
					// the value's class, not after the field; a null field writes nothing. A List
					// field holding an ArrayList therefore ends in SerializeJavaUtilType with
					// java.util.ArrayList as its element name.
					retString.append(serializeObject(f.get(o)));
				}



			}
			retString.append("</").append(classname).append(">");
			return( retString.toString() );
		}
	}
	/***********************************************************************************/
	final String SerializeJavaUtilType(Object o,String fieldname,String classname) throws Exception
	{
		// Date and Locale are written as their toString text without rPl.MkEntity, an ArrayList
		// gets a Collection wrapper element, and other java.util values go to the last two
		// branches. A null value writes nothing.
		if(o!=null)
		{
			if(	classname.compareTo("class java.util.Date")==0 ||
				classname.compareTo("java.util.Date")==0 )
			{
				if(o == null) return("");
				return(	(new StringBuffer())	.append("<").append(fieldname).append(">").append(""+o).append("</").append(fieldname).append(">" )
												.toString() );
			}
			else if (	classname.compareTo("class java.util.Locale")==0||
						classname.compareTo("java.util.Locale")==0 )
			{
				if(o == null) return("");
				return(	(new StringBuffer())	.append("<").append(fieldname).append(">").append(""+o).append("</").append(fieldname).append(">" )
												.toString() );
			}
			else if(classname.compareTo("class java.util.ArrayList")==0||
					classname.compareTo("java.util.ArrayList")==0 )
			{
				// Example: field items holding "a" and "b" gives an itemsCollection element with
				// one java.lang.String element per value. Null elements write nothing, and an
				// empty list still writes an empty wrapper, unlike an empty array.
				ArrayList l=(ArrayList) o;
				StringBuffer sb_ArrayList=new StringBuffer(200);
				if(l!=null)
				{
					int len =l.size();
					sb_ArrayList.append("<").append(fieldname).append("Collection").append(">" );
					for(int k =0;k<len;k++ )
					{
						sb_ArrayList.append(serializeObject(l.get(k)));
					}
					sb_ArrayList.append("</").append(fieldname).append("Collection>");
				}
				return(sb_ArrayList.toString());
			}
			else if(classname.endsWith(o.getClass().getName()))
			{
				// serializeObject would hand the same class back here: it is written as its text.
				return(	(new StringBuffer())	.append("<").append(fieldname).append(">").append(rPl.MkEntity(""+o)).append("</").append(fieldname).append(">" )
												.toString() );
			}
			else
			{
				// A field declared as a wider java.util type goes by the class of its value.
				return(serializeObject(o));
			}
		}
		return("");
	}

	/***********************************************************************************/
	final String SerializeJavaLangType(Object o,String fieldname,String classname) throws Exception
	{
		// Strings go through rPl.MkEntity. Numbers and booleans are written by StringBuffer.append
		// in Java's own text form, e.g. Double 1.0 as 1.0 and Float NaN as NaN. A null value
		// writes nothing.
		if(o!=null)
		{
			if( classname.compareTo("class java.lang.String")  == 0 ||
				classname.compareTo("java.lang.String")  == 0 )
			{
				// An empty String writes no element at all, the same as null.
				if(((String)o).length()>0)
					return((new StringBuffer()).append("<").append( fieldname ).append(">")
												.append(rPl.MkEntity((String)o))
												.append("</").append( fieldname ).append(">").toString());
				else
					return("");
			}
			else if(classname.compareTo("class java.lang.Integer")  == 0 ||
					classname.compareTo("java.lang.Integer")  == 0 )
			{
				return((new StringBuffer()).append("<").append( fieldname ).append(">")
												.append(((Integer)o).intValue())
												.append("</").append( fieldname ).append(">").toString());
			}
			else if(classname.compareTo("class java.lang.Double")  == 0 ||
					classname.compareTo("java.lang.Double")  == 0 )
			{
				return((new StringBuffer()).append("<").append( fieldname ).append(">")
												.append(((Double)o).doubleValue())
												.append("</").append( fieldname ).append(">").toString());
			}
			else if(classname.compareTo("class java.lang.Float")  == 0 ||
					classname.compareTo("java.lang.Float")  == 0 )
			{
				return((new StringBuffer()).append("<").append( fieldname ).append(">")
												.append(((Float)o).floatValue())
												.append("</").append( fieldname ).append(">").toString());
			}
			else if(classname.compareTo("class java.lang.Long")  == 0 ||
					classname.compareTo("java.lang.Long")  == 0 )
			{
				return((new StringBuffer()).append("<").append( fieldname ).append(">")
												.append(((Long)o).longValue())
												.append("</").append( fieldname ).append(">").toString());
			}
			else if(classname.compareTo("class java.lang.Boolean")  == 0 ||
					classname.compareTo("java.lang.Boolean")  == 0 )
			{
				return((new StringBuffer()).append("<").append( fieldname ).append(">")
												.append(((Boolean)o).booleanValue())
												.append("</").append( fieldname ).append(">").toString());
			}
			else if(classname.compareTo("class java.lang.Character")  == 0 ||
					classname.compareTo("java.lang.Character")  == 0 )
			{
				// Only letters are written. A Character such as '7' or a space falls out of this
				// branch to the final return and writes nothing.
				if(Character.isLetter(((Character)o).charValue()))
					return((new StringBuffer()).append("<").append( fieldname ).append(">")
												.append(((Character)o).charValue())
												.append("</").append( fieldname ).append(">").toString());
			}
			else if(classname.compareTo("class java.lang.Byte")  == 0 ||
					classname.compareTo("java.lang.Byte")  == 0 )
			{
				return((new StringBuffer()).append("<").append( fieldname ).append(">")
												.append(((Byte)o).byteValue())
												.append("</").append( fieldname ).append(">").toString());
			}
			else if(classname.compareTo("class java.lang.Short")  == 0 ||
					classname.compareTo("java.lang.Short")  == 0 )
			{
				return((new StringBuffer()).append("<").append( fieldname ).append(">")
												.append(((Short)o).shortValue())
												.append("</").append( fieldname ).append(">").toString());
			}
			else if(classname.endsWith(o.getClass().getName()))
			{
				// Other java.lang classes are written as their text; serializeObject would hand
				// them back here.
				return((new StringBuffer()).append("<").append( fieldname ).append(">")
												.append(rPl.MkEntity(""+o))
												.append("</").append( fieldname ).append(">").toString());
			}
			else
			{
				// A field declared as a wider java.lang type (Object) goes by the class of its value.
				return(serializeObject(o));
			}
		}
		return("");
	}
	/***********************************************************************************/
	final String SerializeJavaArray(Object o,String fieldname,String classname) throws Exception
	{
		if(o!=null)
		{
			StringBuffer sb_Array=new StringBuffer();
			if(classname.length()==8 && classname.substring(0,7).compareTo("class [")  == 0 ||
				classname.length()==2 )
			{
				if( classname.compareTo("class [I")  == 0 ||
					classname.compareTo("[I")  == 0 )
				{
					int[] iarr =(int[])o;
					int len =Array.getLength(iarr);
					// Each type branch writes a nameCollection wrapper holding one name element
					// per value: field ids = {3, 4} gives idsCollection with ids 3 and ids 4. A
					// zero-length array skips the wrapper and falls through to return "".
					if(len>0)
					{
						sb_Array.append("<").append(fieldname).append("Collection").append(">" )		;
						for(int l=0;l<len;l++)
						{
							sb_Array.append("<").append(fieldname).append(">" )
											.append(iarr[l])
											.append("</").append(fieldname).append(">" );
						}
						sb_Array.append("</").append(fieldname).append("Collection>" )		;
						return(sb_Array.toString());
					}
				}
				else if(classname.compareTo("class [J")  == 0 ||
						classname.compareTo("[J")  == 0 )
				{
					long[] iarr =(long[])o;
					int len =Array.getLength(iarr);
					if(len>0)
					{
						sb_Array.append("<").append(fieldname).append("Collection").append(">" )		;
						for(int l=0;l<len;l++)
						{
							sb_Array.append("<").append(fieldname).append(">" )
											.append(iarr[l])
											.append("</").append(fieldname).append(">" );
						}
						sb_Array.append("</").append(fieldname).append("Collection>" )		;
						return(sb_Array.toString());
					}
				}
				else if(classname.compareTo("class [Z")  == 0 ||
						classname.compareTo("[Z")  == 0 )
				{
					boolean[] iarr =(boolean[])o;
					int len =Array.getLength(iarr);
					if(len>0)
					{
						sb_Array.append("<").append(fieldname).append("Collection").append(">" )		;
						for(int l=0;l<len;l++)
						{
							sb_Array.append("<").append(fieldname).append(">" )
											.append(iarr[l])
											.append("</").append(fieldname).append(">" );
						}
						sb_Array.append("</").append(fieldname).append("Collection>" )		;
						return(sb_Array.toString());
					}
				}
				else if(classname.compareTo("class [D")  == 0 ||
						classname.compareTo("[D")  == 0 )
				{
					double[] iarr =(double[])o;
					int len =Array.getLength(iarr);
					if(len>0)
					{
						sb_Array.append("<").append(fieldname).append("Collection").append(">" )		;
						for(int l=0;l<len;l++)
						{
							sb_Array.append("<").append(fieldname).append(">" )
											.append(iarr[l])
											.append("</").append(fieldname).append(">" );
						}
						sb_Array.append("</").append(fieldname).append("Collection>" )		;
						return(sb_Array.toString());
					}
				}
				else if(classname.compareTo("class [F")  == 0 ||
						classname.compareTo("[F")  == 0 )
				{
					float[] iarr =(float[])o;
					int len =Array.getLength(iarr);
					if(len>0)
					{
						sb_Array.append("<").append(fieldname).append("Collection").append(">" )		;
						for(int l=0;l<len;l++)
						{
							sb_Array.append("<").append(fieldname).append(">" )
											.append(iarr[l])
											.append("</").append(fieldname).append(">" );
						}
						sb_Array.append("</").append(fieldname).append("Collection>" )		;
						return(sb_Array.toString());
					}
				}
				else if(classname.compareTo("class [C")  == 0 ||
						classname.compareTo("[C")  == 0 )
				{
					char[] iarr =(char[])o;
					int len =Array.getLength(iarr);
					if(len>0)
					{
						sb_Array.append("<").append(fieldname).append("Collection").append(">" )		;
						for(int l=0;l<len;l++)
						{
							// Non-letter chars are skipped one by one, so {'a','1'} writes only
							// the a element, and an array of digits writes an empty wrapper.
							if(Character.isLetter(iarr[l]))
								sb_Array.append("<").append(fieldname).append(">" )
												.append(iarr[l])
												.append("</").append(fieldname).append(">" );
						}
						sb_Array.append("</").append(fieldname).append("Collection>" )		;
						return(sb_Array.toString());
					}
				}
				else if(classname.compareTo("class [B")  == 0 ||
						classname.compareTo("[B")  == 0 )
				{
					byte[] iarr =(byte[])o;
					int len =Array.getLength(iarr);
					if(len>0)
					{
						sb_Array.append("<").append(fieldname).append("Collection").append(">" )		;
						for(int l=0;l<len;l++)
						{
							sb_Array.append("<").append(fieldname).append(">" )
											.append(iarr[l])
											.append("</").append(fieldname).append(">" );
						}
						sb_Array.append("</").append(fieldname).append("Collection>" )		;
						return(sb_Array.toString());
					}
				}
				else if(classname.compareTo("class [S")  == 0 ||
						classname.compareTo("[S")  == 0 )
				{
					short[] iarr =(short[])o;
					int len =Array.getLength(iarr);
					if(len>0)
					{
						sb_Array.append("<").append(fieldname).append("Collection").append(">" )		;
						for(int l=0;l<len;l++)
						{
							sb_Array.append("<").append(fieldname).append(">" )
											.append(iarr[l])
											.append("</").append(fieldname).append(">" );
						}
						sb_Array.append("</").append(fieldname).append("Collection>" )		;
						return(sb_Array.toString());
					}
				}
			}
			else
			{
				// String arrays are the only object arrays written element by element under the
				// field name, each value passed through rPl.MkEntity.
				if( classname.compareTo("class [Ljava.lang.String;")  == 0 ||
					classname.compareTo("[Ljava.lang.String;")  == 0 )
				{
					String[] iarr =(String[])o;
					int len =Array.getLength(iarr);
					if(len>0)
					{
						sb_Array.append("<").append(fieldname).append("Collection").append(">" )		;
						for(int l=0;l<len;l++)
						{
							sb_Array.append("<").append(fieldname).append(">" )
											.append(rPl.MkEntity(iarr[l]))
											.append("</").append(fieldname).append(">" );
						}
						sb_Array.append("</").append(fieldname).append("Collection>" )		;
						return(sb_Array.toString());
					}
				}
				else
				{
					int k;
					Object[] objArr =(Object[])o;
					int len2 =Array.getLength(objArr);
					if(len2>0)
					{
						sb_Array.append("<").append(fieldname).append("Collection").append(">" )		;
						for(k =0;k<len2;k++)
						{
							if(objArr[k]!=null)sb_Array.append(serializeObject(objArr[k]));
						}
						sb_Array.append("</").append(fieldname).append("Collection>" )		;
						return(sb_Array.toString());
					}
				}
			}
		}
		return("");
	}
	/*********************************************************************************/
	final String SerializePrimitiveType(Object o,Field f,String fieldname,String classname) throws Exception
	{
		// classname is Class.toString of a primitive type, which is just the keyword such as int.
		// Each value is read with the matching Field getter, so zero and false are written, unlike
		// an empty String.
		if(classname.compareTo("int")==0)
		{
			return(	(new StringBuffer())	.append("<").append(fieldname).append(">")
											.append(""+f.getInt(o))
											.append("</").append(fieldname).append(">")
											.toString());
		}
		else if(classname.compareTo("long")==0)
		{
			return(	(new StringBuffer())	.append("<").append(fieldname).append(">")
											.append(""+f.getLong(o))
											.append("</").append(fieldname).append(">")
											.toString());
		}
		else if(classname.compareTo("float")==0)
		{
			return(	(new StringBuffer())	.append("<").append(fieldname).append(">")
											.append(""+f.getFloat(o))
											.append("</").append(fieldname).append(">")
											.toString());
		}
		else if(classname.compareTo("double")==0)
		{
			return(	(new StringBuffer())	.append("<").append(fieldname).append(">")
											.append(""+f.getDouble(o))
											.append("</").append(fieldname).append(">")
											.toString());
		}
		else if(classname.compareTo("boolean")==0)
		{
			return(	(new StringBuffer())	.append("<").append(fieldname).append(">")
											.append(""+f.getBoolean(o))
											.append("</").append(fieldname).append(">")
											.toString());
		}
		else if(classname.compareTo("char")==0)
		{
			// A char field is written only when it is a letter; otherwise control reaches the
			// final return and the field writes nothing.
			if(Character.isLetter(f.getChar(o)))
				return(	(new StringBuffer())	.append("<").append(fieldname).append(">")
												.append(""+f.getChar(o))
												.append("</").append(fieldname).append(">")
												.toString());
		}
		else if(classname.compareTo("byte")==0)
		{
			return(	(new StringBuffer())	.append("<").append(fieldname).append(">")
											.append(""+f.getByte(o))
											.append("</").append(fieldname).append(">")
											.toString());
		}
		else if(classname.compareTo("short")==0)
		{
			return(	(new StringBuffer())	.append("<").append(fieldname).append(">")
											.append(""+f.getShort(o))
											.append("</").append(fieldname).append(">")
											.toString());
		}
		return("");
	}
	/**********************************************************************/
	public static final boolean hasRealChildNodes(Node n)
	{
		// True when any direct child has a name not starting with '#', which leaves out text,
		// comments and CDATA sections. An element holding only text gives false, and one holding a
		// child element gives true.
		NodeList nds =n.getChildNodes();
		int len =nds.getLength();
		for(int i =0;i<len;i++)
		{
			if( !nds.item(i).getNodeName().startsWith("#") ) return(true);
		}
		return(false);
	}

}
