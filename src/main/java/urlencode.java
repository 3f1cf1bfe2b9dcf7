/**
 * Percent-encodes a fixed set of characters, including & = ? / : #, the space and line breaks, and
 * copies every other character unchanged. For example, "a b&c=d" becomes "a%20b%26c%3Dd".
 */
public class urlencode {
	 public  String encode(String s){
		  // A null input returns null rather than an empty string.
		  if(s==null)
		    return null;
		  
		  // The input length is only the starting capacity, and each escaped character adds two
		  // more characters to the output.
		  StringBuffer resultStr = new StringBuffer(s.length());
		  
		  for(int ix=0;ix<s.length();ix++){
		    char tmpChar=s.charAt(ix);
		    switch(tmpChar){
		    case '&':
		      resultStr.append("%26");
		      break;
		    case '-':
		      resultStr.append("%2D");
		      break;
		    case '+':
		      resultStr.append("%2B");
		      break;
		    case '/':
		      resultStr.append("%2F");
		      break;
		    case ':':
		      resultStr.append("%3A");
		      break;
		    case '<':
		      resultStr.append("%3C");
		      break;
		    case '=':
		      resultStr.append("%3D");
		      break;
		    case '>':
		      resultStr.append("%3E");
		      break;
		    case '?':
		      resultStr.append("%3F");
		      break;
		    case '~':
		      resultStr.append("%7E");
		      break;
		    case ' ':
			      resultStr.append("%20");
			      break;
		    case '#':
			      resultStr.append("%23");
			      break;
		    case '\n':
			      resultStr.append("%0A");
			      break;
		    case '\r':
			      resultStr.append("%0D");
			      break;
		    default:
		      resultStr.append(tmpChar);
		    
		    }
		  }
		  return resultStr.toString();
		}

 
}
