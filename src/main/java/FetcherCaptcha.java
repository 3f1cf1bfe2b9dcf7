/*
 * Downloads a captcha image on a background thread. start() spawns a thread whose run() calls
 * getinfo(), which shows a loading message through the midlet, POSTs the form-encoded data to the
 * url and reads the whole response body into a byte array. The bytes are decoded into midlet.im,
 * and then midlet.inputcaptcha() is called so the midlet can ask for the code. Failures are shown
 * to the user through midlet.Result and are not thrown back to the caller.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public class FetcherCaptcha implements Runnable {
    private  String url;
    private  String data;
    
    private TinhTeSMS midlet;
    

    public FetcherCaptcha(String url, String data, TinhTeSMS midlet) {
         this.url = url;
         this.midlet=midlet;
         this.data=data;
    }

    /**
     * Catches any exception from getinfo() and logs it to stderr, so nothing propagates out of the
     * background thread.
     */
    public void run() {

        try {
            getinfo();
        } catch (Exception e) {
            System.err.println("Error: "+e.toString());
        }
        
    }

    /**
     * Returns at once, because the request runs on a new thread and the caller is not blocked by
     * network I/O.
     */
    public void start() {
        Thread t = new Thread(this);
        try {
            t.start();
        } catch (Exception e) {
            System.err.println("Error: "+e.toString());
        }
    }
    
    
    private void getinfo() throws IOException {
        HttpConnection conn = null;
        DataInputStream is = null;
        OutputStream os=null;
        // An ntv equal to "1" selects the English loading text, and any other value shows the
        // localized text.
        if(midlet.eq(midlet.ntv, "1")){
    	midlet.Result("sms.example...", "Loading Captcha...",0);
        }else{
        	midlet.Result("sms.example...", "\u00d0ang ta\u0309i Captcha...",0);
        }
        // A failure while opening the connection or writing the body is reported with the server
        // name, and the method returns before any response handling runs.
        try {
            conn = (HttpConnection)Connector.open(url);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("User-Agent","Profile/MIDP-1.0 Confirguration/CLDC-1.0");
            conn.setRequestProperty("Accept_Language","en-US");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            os = conn.openOutputStream();
		        os.write(data.getBytes());
           
        } catch (Exception ex) {
          ex.printStackTrace();
          midlet.Result("Result","Error: MagicSMS can't connect to server "+midlet.server+"\n"+ex.toString()+":"+ex.getMessage(),1);
          return;
        }
       
        
        try {        
	        // Only an HTTP 200 reply is read as an image, and any other status is shown as an
	        // error together with the server's message.
	        if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
	        		
	            is = conn.openDataInputStream(); 
	            
	            // getLength() returns -1 when the server sends no Content-Length, and that case
	            // selects the byte-by-byte branch below.
	            int length = (int)conn.getLength();
	        
	        byte[] imageData;
	
	        if (length != -1) { 
	
	             imageData = new byte[length]; 
	
	
	             // readFully blocks until exactly length bytes arrive, and it throws an
	             // EOFException, which is an IOException, if the stream ends early.
	             is.readFully(imageData); 
	
	        } else {
	
	                ByteArrayOutputStream bStrm = new ByteArrayOutputStream(); 
	
	                    int ch; 
	
	                    // With no known length the body is read one byte at a time until end of
	                    // stream, so a 2,000-byte image takes 2,000 read() calls.
	                    while ((ch = is.read()) != -1) { 
	
	                             bStrm.write(ch); 
	
	                     }
	
	                     imageData = bStrm.toByteArray(); 
	
	                     bStrm.close(); 
	                 } 
	
	                 try { 
	
	                    // createImage throws IllegalArgumentException for bytes that do not decode
	                    // as an image, which is shown as an error, and midlet.im then keeps its
	                    // previous value.
	                    midlet.im = Image.createImage(imageData, 0, imageData.length); 
	
	        } catch (IllegalArgumentException ex1) { 
	
	                      midlet.Result("Result","Error: "+ex1.toString(),1);	 
	
	        }      
	
	        } else  {
	        	midlet.Result("Result","Error: "+conn.getResponseCode()+"\nEx:"+conn.getResponseMessage()+"\nRequest was not completed.!\nPlease try other server.",1);
	        }
	
	
	                    
	            // Runs on every path that got a response, including a non-200 status or an
	            // undecodable image, so the midlet's captcha input step follows each attempt.
	            midlet.inputcaptcha();
	            
	        } catch(IOException ex) {
	        	ex.printStackTrace();
	            midlet.Result("Result","Unable connect to server "+midlet.server+"\nServer not responding\n"+ex.toString()+":"+ex.getMessage(),1);	
	            
	        } finally {
	            
	            // Each close is wrapped on its own, so a failure while closing the stream still
	            // lets the connection close.
	            try {
	                if (is != null) {
	                    is.close();
	                    is = null;
	                }
	            } catch (IOException ex1) { }
	            
	            try {
	                if (conn != null) {
	                    conn.close();
	                    conn = null;
	                }
	            } catch (IOException ex1) { }
	
	        }
    }
    
}
