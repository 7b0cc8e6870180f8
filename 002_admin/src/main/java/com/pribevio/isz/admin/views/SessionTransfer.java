package com.pribevio.isz.admin.views;

import com.pribevio.isz.admin.AbstractMember;
import com.pribevio.isz.admin.DDMember;
import com.pribevio.isz.admin.MemberSession;
import com.pribevio.isz.admin.ModelController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Singleton transfer that carries a session as "type:name:id" text and resolves it back to the
 * live session in the model.
 */
public final class SessionTransfer extends ByteArrayTransfer {
	private static final String TYPENAME = "isz_session";
	/**
	 * Registered once per class load, so the type id matches the one that getTypeIds reports.
	 */
	private static final int TYPEID = registerType(TYPENAME); 
	private static SessionTransfer instance = new SessionTransfer();
	
	private SessionTransfer() {
		
	}
	
	public static SessionTransfer getInstance() {
		return instance;
	}
	
	/**
	 * The code below implements the abstract method and converts the Java object to a stream of native bytes. 
	 * We create a string that contains the member type, the member name and the session id. 
	 * The string is converted to an array of bytes and written to a ByteArrayOutputStream prepended with the size.
	 * At this point we call the native method {@link ByteArrayTransfer#javaToNative ByteArrayTransfer.javaToNative} 
	 * that fills the provided TransferData with the native byte.
	*/
		 
	//writes data into byteOut
	public void javaToNative(Object object, TransferData transferData) {
		// Null or other objects are dropped silently and no native data is written.
		if ((object == null) || !(object instanceof MemberSession)) return;
		if(this.isSupportedType(transferData)) {
		  	MemberSession session = (MemberSession) object;
		  	try {
		  		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		  		DataOutputStream writeOut = new DataOutputStream(byteOut);
		  		
		  		// Each part is joined with ":", so a member type, name or id that contains ":"
		  		// will not split back into the same three parts.
		  		String buffstr = new StringBuilder().append(session.getMemberType()).append(":").append(session.getMemberName())
		  		.append(":").append(session.getId()).toString();

		  		// Uses the platform default charset, which is also the charset used when the bytes
		  		// are read back.
		  		byte[] buff = buffstr.getBytes();
		  		
		  		//writing string length first
		  		writeOut.writeInt(buff.length);
		  		//writing string
		  		writeOut.write(buff);
		  		
		  		//write on bytearrayoutputstream and close writeout
		  		byte[] buffer = byteOut.toByteArray();
		  		writeOut.close();
		  		//call java tonative to fill transferdata native data with bytearray saved
		  		super.javaToNative(buffer, transferData);
		  	} catch (IOException e) {
		  		//
		  	}
		}
	}
	
	//reads data from byteIn. returns the MemberSession
	/**
	 * We can now implement the opposite method {@link ByteArrayTransfer#nativeToJava ByteArrayTransfer.nativeToJava} 
	 * that is a method that converts a stream of native bytes to a Java object. 
	 * This code takes an array of bytes, interprets them as a "type:name:id" string 
	 * and returns the matching MemberSession, or null if none is found.
	 */
	public Object nativeToJava(TransferData transferData) {
		if (isSupportedType(transferData)) {
		  	// Layout is a 4-byte big-endian length followed by that many string bytes; for example
		  	// "System:A:1" gives length 10 and 14 bytes in total.
		  	byte[] buffer = (byte[]) super.nativeToJava(transferData);
		  	//buffer holds the string length followed by the string
		  	if (buffer == null)
		  		return null;
		  	MemberSession session = null;
		  	try {
		  		ByteArrayInputStream byteIn = new ByteArrayInputStream(buffer);
	  			DataInputStream readIn = new DataInputStream(byteIn);
	  			//reading first int
	  			int len = readIn.readInt();
	  			byte[] textBytes = new byte[len];
	  			//reading the string
			  	readIn.read(textBytes);			  
			  	// Fewer than three ":"-separated parts throws ArrayIndexOutOfBoundsException,
			  	// which the IOException catch does not handle.
			  	String[] names = new String(textBytes).split(":");
			  	// Returns the session object held by the model rather than a copy, or null when it
			  	// no longer exists.
			  	session = getSession(names[0], names[1], names[2]);
			  	readIn.close();
			  	return session;
			} catch (IOException ex) { }
		}
		return null;
	}

	/**
	 * Only the first member whose name matches is searched, and a missing session id there gives
	 * null without checking other members.
	 */
	private MemberSession getSession(String memType, String memName, String sessId) {
		ModelController mc = ModelController.getInstance();
		List<AbstractMember> members = mc.getMembersArrayList(memType);
		for (AbstractMember member : members) {
			if (memName.equals(member.getMemberName())) {
				// The cast assumes every member of this type is a DDMember.
				for (MemberSession s : ((DDMember)member).getSessions()) {
					if (sessId.equals(s.getId())) {
						return s;
					}
				}
				return null;
			}
		}
		return null;
	}
	
	//indicates which object data types are supported.
	protected String[] getTypeNames() {
		return new String[]{TYPENAME};
	}
		 
	//maps string of data types to wrapped ids of the 'super'
	protected int[] getTypeIds() {
		return new int[]{TYPEID};
	}

}
