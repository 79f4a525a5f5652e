/*
 * Message2 holds a message definition (a name, a numeric id and an ordered Vector of Field
 * objects) and moves it between text and binary forms. The String constructor parses a text block
 * of the form "message Name(id) { ...; ...; }" into fields. mergeFrom then fills those fields from
 * a tagged binary stream. toByteArray and toText turn the message back into bytes or text. Message
 * id 202 is special: its bytes are the raw content of its "value" field, with no id or field tags.
 */
package com.ez08.support.data2;

import com.ez08.support.view.ByteReader;
import com.ez08.support.view.CodedOutputStream;
import com.ez08.support.view.WireFormat;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.Vector;

public class Message2
{
	private String	  messageName;
	private int 	  messageId;
	private Vector	  fields;
	
	public Message2()
	{
		if (fields == null)
			fields = new Vector();
	}
	
	/**
	 * Any parse failure is ignored here, so the message can be left without a name, without an id
	 * or with only some of its fields.
	 */
	public Message2(String s)
	{
		if (fields == null)
			fields = new Vector();
		
		parseText(s);
	}
	
	/**
	 * Writes the id, then each non-null field in list order. Returns false on null output, on a
	 * null "value" for id 202, or on any exception.
	 */
	private boolean writeTo(CodedOutputStream output)
	{
		if (output == null)
			return false;
		
		try
		{
			// message 202 carries its raw bytes in the "value" field
			if(messageId == 202)
			{
				byte[] rst = findField("value").asBytes();
				
				if(rst != null)
				{
					output.writeRawBytes(rst);
					return true;
				}
				else
					return false;
			}
			
			output.writeInt(messageId);
			
			if (fields != null)
			{
				for (int i=0; i<fields.size(); i++)
				{
					Field f = (Field)fields.elementAt(i);
					if (f != null)
						f.writeField(output);
				}
			}
			
			return true;
		}
		catch (Exception e){e.printStackTrace();}
		
		return false;
	}
	
	/**
	 * Example: "message Quote(5) {...}" cuts "Quote(5" up to the first ")", which splits into name
	 * "Quote" and id 5.
	 */
	private boolean parseText(String text)
	{
		if (text == null)
			return false;
		
		int i = text.indexOf("message");
		if (i < 0)
			return false;
		
		try
		{
			// Only CRLF pairs are removed; lone newlines stay in the text.
			String s = text.replaceAll("\r\n", "");
			int    j = s.indexOf(")", 7);
			messageName = s.substring(i + 8, j);
			
			String[] n = messageName.split("\\("); //name 中的()为特殊字符,故经过反斜杠处理
			if (n.length == 2)
			{
				messageName = n[0].trim();
				messageId   = Integer.parseInt(n[1].trim());
				
				i = s.indexOf("{");
				// Only the text between the first "{" and the first "}" is read, so nested braces
				// end the body early.
				int k = s.indexOf("}");
				if (i >= 0 && k >= 0)
				{
					s = s.substring(i + 1, k);
					String fs[] = s.split(";");
					for (i=0; i<fs.length; i++)
					{
						s = fs[i].trim();
						// Pieces of five characters or fewer, and pieces without an "=" after
						// their first character, are dropped without error.
						if (s.length() > 5 && s.indexOf("=") > 0)
						{
							Field f = Field.parse(s);
							if (f != null)
								fields.add(f);
						}
					}
					
					return true;
				}
			}
		}
		catch (Exception e) {e.printStackTrace();}
		
		return false;
	}
	
	// ---------------------------------------------------------------------------
	
	public final Field findField(String name)
	{
		for (int i=0; i<fields.size(); i++)
		{
			Field f = (Field)fields.get(i);
			if (f != null && f.getName().equals(name))
				return f;
		}
		
		return null;
	}
	
	/**
	 * Fields are copied through Field.copy, and null entries are not carried over.
	 */
	public final Message2 copy()
	{
		Message2 m = new Message2();
		m.messageId = messageId;
		m.messageName = new String(messageName);
		
		for (int i=0; i<fields.size(); i++)
		{
			if (fields.get(i) != null)
				m.fields.add(((Field)fields.get(i)).copy());
		}
		
		return m;
	}
	
	/**
	 * Reads tags until a zero tag. Each tag goes to the first field with the same field number and
	 * wire type, and unmatched tags are skipped. Returns true even if no field matched.
	 */
	public final boolean mergeFrom(ByteReader bufferInput)
	{
		if (bufferInput == null)
			return false;
		
		try
		{
			int tag = bufferInput.readTag();
			while (tag != 0)
			{
				int field   = WireFormat.getTagFieldNumber(tag);
				int type    = WireFormat.getTagWireType(tag);
				Field f = null;
				
				for (int i=0; i<fields.size(); i++)
				{
					Field ff = (Field)fields.elementAt(i);
					if (ff != null)
					{
						f = ff;
						if (f != null && f.getFieldNumber() == field && f.getWireType() == type)
						{
							break;
						}
						f = null;
					}
				}
				
				if (f != null)
					f.mergeFrom(bufferInput);
				else
					bufferInput.skipField(tag);
				
				// stop once the last declared field has been read
				if (f == fields.lastElement())
					break;
				
				tag = bufferInput.readTag();
			}
			
			return true;
		}
		catch(Exception e) {e.printStackTrace();}
		
		return false;
	}

	public final String getMessageName()
	{
		return messageName;
	}
	
	public final int getMessageId()
	{
		return messageId;
	}
	
	@Override
	public Object clone()
	{
		return copy();
	}

	public final String toText()
	{
		String rst = null;
		// Returns null when there is no name or the id is 0.
		if (messageName == null || messageName.equals("") || messageId == 0)
			return rst;
		
		StringWriter output = new StringWriter();
		try
		{
			output.write("message ");
			output.write(messageName);
			output.write("(");
			output.write(Integer.toString(messageId));
			output.write(") {\r\n");
			for (int i=0; i<fields.size(); i++)
			{
				Field f = (Field)fields.get(i);
				if (f != null)
				{
					output.write(f.toText());
				}
			}
			output.write("}\r\n");
			rst = output.toString();
		}
		catch (Exception e){e.printStackTrace();}
		
		return rst;
	}
	
	public final byte[] toByteArray()
	{
		byte[] bytes = null;
		try
		{
			// Id 202 gives the raw "value" bytes directly, without going through the coded stream.
			if(messageId == 202)
			{
				bytes = findField("value").asBytes();
			}
			else
			{	
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				CodedOutputStream cos = CodedOutputStream.newInstance(output);
				
				// bytes stays null if writeTo reports failure.
				if (writeTo(cos))
				{
					cos.flush();
					bytes = output.toByteArray();
					output.close();
				}
			}
		}
		catch (Exception e) {e.printStackTrace();}
		
		return bytes;
	}
}
