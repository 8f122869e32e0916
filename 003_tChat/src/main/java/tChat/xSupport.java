package tChat;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/*
 *
 * General helper functions.
 */
public class xSupport {

	//
	// make a copy of some bytes. Java-Version of System.arraycopy()...
	//
	final public static byte[] bCopy( byte[] src, int start, int size){
		byte[] dest = new byte[size];
		for( int i=0; i<size; i++){
			dest[i] = src[i+start];
		}
		return dest;
	}
	
	//
	// read an external file and return the non-empty, trimmed lines as a string-array
	//
	public static final String[] getFileAsStringA( String fileName){
		try{
			String fileContent = getFile( fileName );
			if ( fileContent == null ) return null;
			BufferedReader br = new BufferedReader( new StringReader( fileContent ) );
			
			// count number of non-empty lines...
			int numEntries = 0;
			String someline = null;
			
			while( (someline = br.readLine()) != null) {
				if ( someline.trim().length() > 0 ) numEntries++;
			}
			
			// now create the array - with exact needed size
			String[] retArray = new String[numEntries];
			
			// and then again reading the file...
			br = new BufferedReader( new StringReader( fileContent ) );			
			int entryNum = 0;
			
			while( (someline = br.readLine()) != null) {
				someline = someline.trim();
				if ( someline.length() > 0 ) {
					retArray[entryNum] = someline;
					entryNum++;
				}
			}
			return retArray;
		}catch( Exception e ){
			return null;
		}
	}
	
	//
	// read an external file and return as a string
	//
	public static final String getFile( String fileName) throws Exception {
		FileInputStream fis = null;
		try{
			fis = new FileInputStream ( fileName );
			byte[] fileBytes = new byte[ fis.available() ];
			fis.read( fileBytes );
			fis.close();
			return new String( fileBytes );
		} catch (Exception e){
			try{ if ( fis != null ) fis.close(); } catch (Exception e2){}
			return null;
		}
	}	
	//
	// read an external file and return it as bytes...
	//
	public static final byte[] getFileBytes( String fileName) {
		FileInputStream fis = null;
		try{
			fis = new FileInputStream ( fileName );
			byte[] fileBytes = new byte[ fis.available() ];
			fis.read( fileBytes );
			fis.close();
			return fileBytes;
		} catch (Exception e){
			try{ if ( fis != null ) fis.close(); } catch (Exception e2){}
			return null;
		}
	}	

	//
	// replacement engine...
	//
	static final xReplaceString rPl = new xReplaceString();

	//
	// does file "fileName" fit filter "filter"?
	// - filter can contain * as wildcard for "nothing" or as an arbitrary string
	// - filter doesn't care about upper/lower case
	//
	public static final boolean fitsFilter(String filter, String fileName){
		if ( filter == null || filter.compareTo("") == 0 ) return false;
		
		// we work on lower-case for searching...
		filter = filter.toLowerCase();
		fileName = fileName.toLowerCase();

		// check for multiple "*" - like "**", replace them by "*".
		while( filter.indexOf("**") >= 0 ) filter = xReplaceString.Tok(filter,"**","*");

		if ( filter.compareTo("*") == 0 ) return true;
		if ( filter.indexOf("*") < 0 ) {
			// no wildcard, so filter must match exact fileName
			if ( filter.compareToIgnoreCase( fileName ) == 0 ) return true;
			else return false;
		}
		
		//
		// only possible cases now:
		// ?xxxxxx*
		// ?xxxxxx*?xxxxxx*?xxxxxx*?xxxxxx
		// .. etc..
		//
		boolean noFirstWildcard = true;
		boolean noLastWildcard = true;
		
		// first char is not * ?
		if ( filter.startsWith("*") ) noFirstWildcard = false;

		// last char is not * ?
		if ( filter.endsWith("*") ) noLastWildcard = false;

		// we must only have to check for upper / lower case
		filter = filter.toUpperCase();
		fileName = fileName.toUpperCase();
		
		//
		// filter not empty at this point for sure
		// split to tokens..
		//
		StringTokenizer st = new StringTokenizer( filter, "*");
		ArrayList al = new ArrayList();
		while( st.hasMoreTokens() ) al.add( st.nextToken() );
		
		int komponenten = al.size();

		// for testing whole string a logical "AND" must be met
		if ( noFirstWildcard ) {
			// Test1: is filename starting with first - - - - - chunk ?
			if ( fileName.startsWith( (String)al.get(0) ) ); else return false;
		}

		// test end of filename, too...
		if ( noLastWildcard ){
			// Test1: is filename ending with last - - - - - chunk ?
			if ( fileName.endsWith( (String)al.get( komponenten - 1 ) ) ); else return false;
		}

		// start searching at the end of the previous token - - 
		int startPos = 0;
		
		try{
			for( int q=0;q<komponenten; q++){
				startPos = fileName.indexOf( (String) al.get(q), startPos );
				if ( startPos < 0 ) return false;
				startPos += ((String) al.get(q)).length();
			}
		}catch( Exception e ){
			return false;
		}

		// return true as all checks were passed and file fits the filter
		return true;
	}
	
	//
	// get filename from full path-name
	public static final String getFileName( String pathName ){
		int pos = pathName.lastIndexOf( "/" );
		if ( pos > 0 ) return pathName.substring( pos + 1 );
		
		pos = pathName.lastIndexOf( "\\" );
		if ( pos > 0 ) return pathName.substring( pos + 1 );

		// also look for ":" and try to split at that separator...
		pos = pathName.lastIndexOf( ":" );
		if ( pos > 0 ) return pathName.substring( pos + 1 );
		
		return pathName;
	}

};
