package xml;

import java.awt.Color;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Helpers {
	public static String killAllHTMLTags(String htmlStr) {
		/* returns the input HTML string with HTML-like tags deleted
		 * 
		 * input parameters:
		 *  - htmlStr: HTML string to be processed
		 */
		
		int i = htmlStr.length() - 1;	// character pointer to read the whole HTML string
		StringBuilder buf = new StringBuilder(htmlStr);
		char ec = '>';		// pattern to end deleting (if ec = '>', then matching expression is of "<....>" format)
		
		// Scans right to left. Each '>' and everything back to the nearest '<' are removed, so
		// "a<b>c" gives "ac". A '>' with no '<' before it removes everything back to the start. A
		// '<' with no later '>' is kept.
		while(i >= 0) {
			while(i >= 0 && buf.charAt(i) != ec) i--;	// skip characters until the end of the tag is detected
			// now the character pointer points to the end of a tag
			if(ec == '>') ec = '<';	// pattern changes, now we have to detect the beginning of the tag
			while(i >= 0 && buf.charAt(i) != ec) {		// deleting characters until the beginning of the tag is detected
				buf.deleteCharAt(i);
				i--;
			}
			if(i >= 0) { buf.deleteCharAt(i); i--; }	// deleting '<'
			ec = '>';
		}
		
		return buf.toString();
	}

	private static String killAllAppearancesOf(char c, String s) {
		/* returns the input string s with all the occurrences of character c removed
		 * 
		 * input parameters:
		 *  - c: character to be deleted
		 *  - s: original string, the trimmed one is based on
		 * 
		 * Note: inefficiency is inherently linked to StringBuilder.indexOf()
		 */
		
		StringBuilder sb = new StringBuilder(s);
		String sc = Character.toString(c);
		int n = sb.indexOf(sc,0);
		
		while(n >= 0) {
			sb.deleteCharAt(n);
			n = sb.indexOf(sc);
		}
		
		return sb.toString();
	}
	
	public static String killAllBreaks(String s) {
		/* kills all the following characters by repeatedly calling killAllAppearancesOf:
		 * <BS>, <LF>, <FF>, <CR>, <HT>
		 * 
		 * input parameters:
		 *  - s: original string, the trimmed one is based on
		 */
		
		String tokill = "\b\n\f\r\t";
		int i = 0;
		
		while(i < tokill.length()) {
			s = killAllAppearancesOf(tokill.charAt(i),s);
			i++;
		}
		
		return s;
	}
	
	public static String killAllUnixTags(String htmlStr) {
		/* returns the input UNIX string with line feeds and tabs removed
		 * 
		 * input parameters:
		 *  - htmlStr: original UNIX string
		 */
		
		StringBuilder buf = new StringBuilder(htmlStr);
		
		// Only LF and TAB are removed here; CR stays, unlike in killAllBreaks.
		int n = -1;
		do {
			n = buf.indexOf("\n");
			if(n >= 0) buf.deleteCharAt(n);
		} while(n >= 0);
		do {
			n = buf.indexOf("\t");
			if(n >= 0) buf.deleteCharAt(n);
		} while(n >= 0);
		
		return buf.toString();
	}
	
	public static String toHexColorString(Color col) {
		/* converts a Color value into a hex string with the given (BGR) ordering and format:
		 * $HHHHHHHH:
		 *    - 1 byte unused (MSB)
		 *    - 1 byte blue
		 *    - 1 byte green
		 *    - 1 byte red (LSB)
		 */
		
		StringBuffer str = new StringBuffer();
		str.insert(0,"$");
		// Red lands in the low byte: red 255 alone gives "ff", which is padded below to
		// "$000000ff". Hex digits come out lowercase.
		str.append(Integer.toHexString(col.getBlue()*65536 + col.getGreen()*256 + col.getRed()));
		// Zeros go in after the '$' until the string is 9 characters long, i.e. 8 hex digits.
		for(int i = str.length(); i < 9; i++) str.insert(1,"0");
		
		return str.toString();
	}
	
	public static Color fromHexColorString(String col) {
		/* converts a hex string into a Color value
		 * 
		 * input parameters:
		 *  - col: hex string with the format "$HHHHHHHH"
		 *    - first byte is irrelevant
		 *    - second byte is later interpreted as blue
		 *    - third byte is later interpreted as green
		 *    - fourth byte is later interpreted as red
		 */
		
		int val = Integer.parseUnsignedInt(col.substring(1), 16);
		// The leading character is skipped unchecked and the top byte is ignored. The low byte is
		// red, so "$000000ff" is pure red.
		return new Color(val & 0xff, (val >> 8) & 0xff, (val >> 16) & 0xff);
	}
	
	public static void myReplace(StringBuilder sb, String toDel, String toIns) {
		/* Implements "replace all" functionality for SB
		 * (StringBuilder.replace() only applies to one occurrence
		 * 
		 * input parameters
		 *  - sb: StringBuilder object to be processed
		 *  - toDel: string to be replaced
		 *  - toIns: new string to be inserted in place of toDel
		 *  
		 * Note: inefficiency is inherently linked to StringBuilder.indexOf()
		 */
		int start = sb.indexOf(toDel);
		while(start >= 0) {
			sb.replace(start, start + toDel.length(), toIns);
			// The search resumes after the inserted text, so a replacement that contains toDel (as
			// "&" with "&amp;") is not matched again.
			start = sb.indexOf(toDel, start + toIns.length());
		}
	}
		
	public static String maskDelimiters(String s) {
		/* converts 5 special characters (&, <, >, ', ") into HTML entities
		 * if they appear in the input string otherwise returns the same string
		 * 
		 * input parameters:
		 * - s: string to be processed
		 */
		
		StringBuilder ss = new StringBuilder(s);
		
		if(s.length() > 0) {
			// '&' must go first; escaping it later would turn the entities added below into
			// "&amp;lt;" and the like.
			myReplace(ss, "&", "&amp;");
			myReplace(ss, ">", "&gt;");
			myReplace(ss, "<", "&lt;");
			myReplace(ss, "'", "&apos;");
			myReplace(ss, "\"", "&quot;");
		}
		
		return ss.toString();
	}
	
	public static String rebuildDelimiters(String s) {
		/* reverse function of maskDelimiters()
		 * converts HTML entity-masked sequences into special characters
		 * if they are not masked, the following function has no effect
		 * 
		 * input parameters:
		 * - s: string to be processed
		 */
		
		String res;
		
		// null comes back as null; an empty string comes back unchanged.
		if(s != null) {
			StringBuilder ss = new StringBuilder(s);
			if(s.length() > 0) {
				myReplace(ss, "&gt;", ">");
				myReplace(ss, "&lt;", "<");
				myReplace(ss, "&apos;", "'");
				myReplace(ss, "&quot;", "\"");
				// "&amp;" must go last, so "&amp;lt;" becomes "&lt;" and not "<".
				myReplace(ss, "&amp;", "&");
			}
			
			res = ss.toString();
		} else res = s;
		
		return res;
	}
	
	/**
	 * getElementsByTagName returns matches at any depth in document order. Only the first direct
	 * child of node with that name is returned, or null if there is none.
	 */
	public static Element getChildElementByName(String name, Element node) {
		
		NodeList children = node.getElementsByTagName(name);
		Element ch = null;
		int i = 0;
		
		while(ch == null && i < children.getLength()) {
			if(children.item(i).getParentNode() == node && children.item(i).getNodeName().equals(name)) ch = (Element)(children.item(i));
			i++;
		}
		
		return ch;
	}
	
 	public static byte[] b64_string2bytes(String s) {
		/* Converts a 'base64' string into a byte array
		 * 
		 * Input parameters:
		 *  - s: string (in base64 format) to convert
		 */
		
		StringBuilder sb = new StringBuilder(s);

		// deleting white space characters
		for(int i = sb.length() - 1; i >= 0; i--) {
			// Drops spaces and every control character, including the line breaks b64_bytes2string
			// inserts.
			if(sb.charAt(i) <= ' ')	sb.deleteCharAt(i);
		}
		
		// calculate result size (bc: number of complete 4-character groups; pos: number of bytes in the trailing partial group)
		
		int msi = sb.length(),
		    bc = msi / 4,
		    pos = msi % 4;
		
		// A trailing group of r characters carries r-1 bytes. For example, 10 characters give
		// 2*3+1 = 7 bytes; a single leftover character yields none.
		if(pos > 0) pos--;
		int n = bc*3 + pos;
		byte[] res = new byte[n];

        n = 0;
        for(pos = 3; pos <= bc*4; pos += 4)	// full processing of bc 4-character groups (24 bits each)
        {
        	int pu = 0;
        	// Symbols come from ccl. The first character of a group holds the lowest 6 bits, and
        	// bytes are written low byte first, mirroring b64_bytes2string.
        	for(int i = pos; i >= pos - 3; i--) {
        		pu = (pu << 6) + lut[(byte)sb.charAt(i)];
        	}
            for(int i=n;i<=n+2;i++) {
            	res[i] = (byte)pu;
            	pu = pu >> 8;
            }
            n += 3;
        }

		// After the loop pos is bc*4+3, so this drops the bc*4 characters already decoded (none
		// when bc is 0).
		sb.delete(0,pos-3);
        if(sb.length() > 0)		// not processed digits in the last part
        {
        	int pu = 0;
        	for(int i = sb.length() - 1; i >= 0; i--) {
        		pu = (pu << 6) + lut[(byte)sb.codePointAt(i)];
        	}
            // Writes sb.length()-1 bytes, matching the size reserved above.
            for(int i=n;i<=n+sb.length()-2;i++) {
            	res[i] = (byte)pu;
            	pu = pu >> 8;
            }
        }
        
		return res;
	}
	
	public static String b64_bytes2string(byte[] b) {
 		/* converts a byte array to 'base64' string
 		 * 
 		 * input parameters:
 		 *  - b: byte array to be converted
 		 */
		
		StringBuilder res = new StringBuilder();
		int n;
		// Only complete 3-byte groups are handled here; n stops at the first leftover byte.
		for(n = 0; n < b.length - 2; n += 3)	// 1 byte = 8 bits => 3 bytes = 24 bits = 4 6-bit words in base64
		{
			int pu = 0;
			for(int i = n + 2; i >= n; i--) {
				
				// Adding 256 turns a negative byte into its unsigned value 0..255.
				if(b[i]<0) pu = (pu<<8) + 256 + b[i];
				else pu = (pu<<8) + b[i];
			}
			for(int i=0;i<=3;i++)
			{
				res.append(ccl.charAt(pu&0x3F));
				pu>>=6;
			}
			if((n%57)==27) res.append('\n'); // <LF> character appended once per 19*3 bytes processed
		}

		if(n < b.length)
		{
			int pu = 0;
			// k ends at the leftover byte count plus 1: one byte gives 2 characters, two give 3.
			// No padding is written.
			int k = 1;
			for(int i = b.length - 1; i >= n; i--) {
				pu = (pu << 8) + (b[i] & 0xFF);
				k++;
			}
			for(int i=0;i<k;i++) {
				res.append(ccl.charAt(pu&0x3F));
				pu >>= 6;
			}
		}
		
		return res.toString();
	}

	/**
	 * 64 symbols; a symbol's index is its 6-bit value.
	 */
	private static final String ccl = "+-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static byte[] lut = loadLUT();
	
	/**
	 * The inverse of ccl, indexed by character code; characters outside ccl map to -1.
	 */
	private static byte[] loadLUT() {
		byte[] res = new byte[256];
		
		for(int i = 0; i < 256; i++) res[i] = -1;
        for(int i = 0; i < ccl.length(); i++) {
        	res[ccl.codePointAt(i)] = (byte)i;
        }
		
		return res;
	}
}
