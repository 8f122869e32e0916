/*
 * Converts a chat command record to a comma-separated text form and back. serialize writes the
 * command code, then a bitmask of which of the fifteen slots are filled, then each filled slot as
 * length, comma, text, comma. deserialize reads the slots in the same bit order, so the field
 * order and the bit values must stay the same in both methods. The payload o is encoded by a type
 * chosen from c, using the serialize and deserialize methods of Xcp, xMember, xRoomSender, xGroup
 * and xSmiley. Arrays are written as nested length-prefixed lists.
 */
package tChat;

import java.util.ArrayList;

/**
 * Mutable record with public fields. Callers fill it before calling serialize, or deserialize
 * builds a new one from text.
 */
public class xCO
{
  /**
   * Written first and read back with Short.parseShort, so it must fit in a short. It also selects
   * how o is encoded and what type o is rebuilt as.
   */
  public short c = 0;
  /**
   * String slots default to empty. An empty or null value is not written and comes back as empty,
   * so a null does not survive a round trip.
   */
  public String time = "";
  public String se = "";
  public String rv = "";
  public String room = "";
  public String user = "";
  public String ip = "";
  public String local_ip = "";
  public String host = "";
  public String cID = "";
  public String uID = "";
  public String sP1 = "";
  public String sP2 = "";
  public String sP3 = "";
  /**
   * Unlike the strings, a non-null empty array is still written, with length 0.
   */
  public byte[] b = null;
  /**
   * Its expected type depends on c. For 6 it is an Xcp. For 12, 8, 10, 24 and 9 it is an Object[]
   * of xMember, String, xRoomSender, xGroup or xSmiley. For the codes listed in the member case it
   * is a single xMember. Any other type makes the cast throw.
   */
  public Object o = null;
  
  // Format: command,mask,{length,value,}... where each bit of mask marks a field that is present
  public final String serialize()
  {
    try
    {
      String ret = ""+c;
      String para = "";
      // Bits 1 through 16384 mark the fifteen slots in declaration order, so the largest mask is
      // 32767.
      int mask = 0;
      // Example: with c=5, room="lobby", user="bob" and nothing else set, the mask is 8|16=24 and
      // the output is "5,24,5,lobby,3,bob,". Because each value has a length prefix, commas inside
      // a value do not break parsing.
      if ((time != null) && (time.length() > 0)) {
        para += time.length() + "," + time + ",";
        mask |= 1;
      }
      if ((se != null) && (se.length() > 0)) {
        para += se.length() + "," + se + ",";
        mask |= 2;
      }
      if ((rv != null) && (rv.length() > 0)) {
        para += rv.length() + "," + rv + ",";
        mask |= 4;
      }
      if ((room != null) && (room.length() > 0)) {
        para += room.length() + "," + room + ",";
        mask |= 8;
      }
      if ((user != null) && (user.length() > 0)) {
        para += user.length() + "," + user + ",";
        mask |= 16;
      }
      if ((ip != null) && (ip.length() > 0)) {
        para += ip.length() + "," + ip + ",";
        mask |= 32;
      }
      if ((local_ip != null) && (local_ip.length() > 0)) {
        para += local_ip.length() + "," + local_ip + ",";
        mask |= 64;
      }
      if ((host != null) && (host.length() > 0)) {
        para += host.length() + "," + host + ",";
        mask |= 128;
      }
      if ((cID != null) && (cID.length() > 0)) {
        para += cID.length() + "," + cID + ",";
        mask |= 256;
      }
      if ((uID != null) && (uID.length() > 0)) {
        para += uID.length() + "," + uID + ",";
        mask |= 512;
      }
      if ((sP1 != null) && (sP1.length() > 0)) {
        para += sP1.length() + "," + sP1 + ",";
        mask |= 1024;
      }
      if ((sP2 != null) && (sP2.length() > 0)) {
        para += sP2.length() + "," + sP2 + ",";
        mask |= 2048;
      }
      if ((sP3 != null) && (sP3.length() > 0)) {
        para += sP3.length() + "," + sP3 + ",";
        mask |= 4096;
      }
      if (b != null) {
        // ISO-8859-1 maps each byte to exactly one char, so the length prefix equals the byte
        // count and getBytes with the same charset restores the bytes.
        String tmp = new String(b, "ISO-8859-1");
        para += tmp.length() + "," + tmp + ",";
        mask |= 8192;
      }
      if (o != null) {
        String tmp = "";
        mask |= 16384;
        // The payload form depends on the command code, because the reader has no other clue to
        // the payload's type.
        switch (c) {
        case 6: 
          tmp = ((Xcp)o).serialize();
          para += tmp.length() + "," + tmp + ",";
          break;
        case 12: 
          {
            // Each element gets its own length prefix inside tmp, and then the whole of tmp gets
            // one more prefix, so the reader can first cut out the list and then split it.
            Object[] items = (Object[])o;
            for (int n = 0; n < items.length; n++) {
              String s = ((xMember)items[n]).serialize();
              tmp += s.length() + "," + s + ",";
            }
            para += tmp.length() + "," + tmp + ",";
            break;
          }
        case 8: 
          {
            Object[] items = (Object[])o;
            // Example: the items "ab" and "c" give tmp="2,ab,1,c,", which has length 9, so para
            // gains "9,2,ab,1,c,".
            for (int n = 0; n < items.length; n++) {
              String s = (String)items[n];
              tmp += s.length() + "," + s + ",";
            }
            para += tmp.length() + "," + tmp + ",";
            break;
          }
        case 10: 
          {
            Object[] items = (Object[])o;
            for (int n = 0; n < items.length; n++) {
              String s = ((xRoomSender)items[n]).serialize();
              tmp += s.length() + "," + s + ",";
            }
            para += tmp.length() + "," + tmp + ",";
            break;
          }
        case 24: 
          {
            Object[] items = (Object[])o;
            for (int n = 0; n < items.length; n++) {
              String s = ((xGroup)items[n]).serialize();
              tmp += s.length() + "," + s + ",";
            }
            para += tmp.length() + "," + tmp + ",";
            break;
          }
        case 9: 
          {
            Object[] items = (Object[])o;
            for (int n = 0; n < items.length; n++) {
              String s = ((xSmiley)items[n]).serialize();
              tmp += s.length() + "," + s + ",";
            }
            para += tmp.length() + "," + tmp + ",";
            break;
          }
        
        // These codes carry one xMember, wrapped once rather than as a list.
        case 15: 
        case 19: 
        case 29: 
        case 33: 
        case 35: 
        case 36: 
        case 40: 
        case 41: 
        case 48: 
        case 125: 
        case 148: 
        case 709: 
        case 710: 
        case 802: 
        case 804: 
        case 805: 
        case 814: 
        case 815: 
          tmp = ((xMember)o).serialize();
          para += tmp.length() + "," + tmp + ",";
          break;
        
        // For these codes the method only prints a notice and appends nothing to para.
        case 1: 
        case 2: 
        case 3: 
        case 4: 
        case 5: 
        case 7: 
        case 11: 
        case 13: 
        case 14: 
        case 16: 
        case 17: 
        case 18: 
        case 20: 
        case 21: 
        case 22: 
        case 23: 
        case 25: 
        case 26: 
        case 27: 
        case 28: 
        case 30: 
        case 31: 
        case 32: 
        case 34: 
        case 37: 
        case 38: 
        case 39: 
        case 42: 
        case 43: 
        case 44: 
        case 45: 
        case 46: 
        case 47: 
        case 50: 
        case 51: 
        case 52: 
        case 53: 
        case 107: 
        case 113: 
        case 114: 
        case 142: 
        case 150: 
        case 213: 
        case 313: 
        case 314: 
        case 316: 
        case 400: 
        case 401: 
        case 666: 
        case 667: 
        case 700: 
        case 707: 
        case 708: 
        case 711: 
        case 800: 
        case 801: 
        case 803: 
        case 807: 
        case 900: 
        case 901: 
        case 902: 
        case 903: 
        case 910: 
          System.out.println("Unused Parameter (CMD = " + c + ") !!!!");
          break;
        
        // Any other code prints a different notice and also appends nothing.
        default: 
          System.out.println("Unbekannter Parameter (CMD = " + c + ") !!!!");
        }
      }
      // Every value, including the last one, ends in a comma, which the reader skips after each
      // value.
      ret = ret + "," + mask + "," + para;
      return ret;
    }
    catch (Exception e) {
      // A wrong payload type raises a ClassCastException here, and the method then returns null,
      // so callers must handle a null result.
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * The method consumes message from the front: each step parses a number up to the next comma and
   * then cuts away what it has read.
   */
  public static final xCO deserialize(String message)
  {
    // Keeps the untouched input for the error log, because message is shortened as parsing goes
    // on.
    String ml = message;
    try {
      xCO cmd = new xCO();
      int pos = 0;
      int len = 0;
      
      // Input without a comma gives -1 here, and substring then throws. The catch below turns that
      // into a null result.
      pos = message.indexOf(",");
      cmd.c = Short.parseShort(message.substring(0, pos));
      message = message.substring(pos + 1);
      
      pos = message.indexOf(",");
      int mask = Integer.parseInt(message.substring(0, pos));
      message = message.substring(pos + 1);
      // Trace of "5,24,5,lobby,3,bob,": after c=5, message is "24,5,lobby,3,bob,". The mask is 24,
      // so this bit and the next are skipped.
      if ((mask & 0x1) != 0)
      {
        pos = message.indexOf(",");
        len = Integer.parseInt(message.substring(0, pos));
        cmd.time = message.substring(pos + 1, pos + 1 + len);
        // The extra +1 skips the comma that follows each value. If len exceeds the remaining text,
        // substring throws.
        message = message.substring(pos + 1 + len + 1);
      }
      if ((mask & 0x2) != 0)
      {
        pos = message.indexOf(",");
        len = Integer.parseInt(message.substring(0, pos));
        cmd.se = message.substring(pos + 1, pos + 1 + len);
        message = message.substring(pos + 1 + len + 1);
      }
      if ((mask & 0x4) != 0)
      {
        pos = message.indexOf(",");
        len = Integer.parseInt(message.substring(0, pos));
        cmd.rv = message.substring(pos + 1, pos + 1 + len);
        message = message.substring(pos + 1 + len + 1);
      }
      if ((mask & 0x8) != 0)
      {
        pos = message.indexOf(",");
        len = Integer.parseInt(message.substring(0, pos));
        // Continuing the trace: pos=1, len=5, room=substring(2,7)="lobby", and message becomes
        // substring(8)="3,bob,". The user slot then reads "bob" in the same way.
        cmd.room = message.substring(pos + 1, pos + 1 + len);
        message = message.substring(pos + 1 + len + 1);
      }
      if ((mask & 0x10) != 0)
      {
        pos = message.indexOf(",");
        len = Integer.parseInt(message.substring(0, pos));
        cmd.user = message.substring(pos + 1, pos + 1 + len);
        message = message.substring(pos + 1 + len + 1);
      }
      if ((mask & 0x20) != 0)
      {
        pos = message.indexOf(",");
        len = Integer.parseInt(message.substring(0, pos));
        cmd.ip = message.substring(pos + 1, pos + 1 + len);
        message = message.substring(pos + 1 + len + 1);
      }
      if ((mask & 0x40) != 0)
      {
        pos = message.indexOf(",");
        len = Integer.parseInt(message.substring(0, pos));
        cmd.local_ip = message.substring(pos + 1, pos + 1 + len);
        message = message.substring(pos + 1 + len + 1);
      }
      if ((mask & 0x80) != 0)
      {
        pos = message.indexOf(",");
        len = Integer.parseInt(message.substring(0, pos));
        cmd.host = message.substring(pos + 1, pos + 1 + len);
        message = message.substring(pos + 1 + len + 1);
      }
      if ((mask & 0x100) != 0)
      {
        pos = message.indexOf(",");
        len = Integer.parseInt(message.substring(0, pos));
        cmd.cID = message.substring(pos + 1, pos + 1 + len);
        message = message.substring(pos + 1 + len + 1);
      }
      if ((mask & 0x200) != 0)
      {
        pos = message.indexOf(",");
        len = Integer.parseInt(message.substring(0, pos));
        cmd.uID = message.substring(pos + 1, pos + 1 + len);
        message = message.substring(pos + 1 + len + 1);
      }
      if ((mask & 0x400) != 0)
      {
        pos = message.indexOf(",");
        len = Integer.parseInt(message.substring(0, pos));
        cmd.sP1 = message.substring(pos + 1, pos + 1 + len);
        message = message.substring(pos + 1 + len + 1);
      }
      if ((mask & 0x800) != 0)
      {
        pos = message.indexOf(",");
        len = Integer.parseInt(message.substring(0, pos));
        cmd.sP2 = message.substring(pos + 1, pos + 1 + len);
        message = message.substring(pos + 1 + len + 1);
      }
      if ((mask & 0x1000) != 0)
      {
        pos = message.indexOf(",");
        len = Integer.parseInt(message.substring(0, pos));
        cmd.sP3 = message.substring(pos + 1, pos + 1 + len);
        message = message.substring(pos + 1 + len + 1);
      }
      if ((mask & 0x2000) != 0)
      {
        pos = message.indexOf(",");
        len = Integer.parseInt(message.substring(0, pos));
        // Reverses the ISO-8859-1 encoding done by serialize, restoring one byte per char.
        cmd.b = message.substring(pos + 1, pos + 1 + len).getBytes("ISO-8859-1");
        message = message.substring(pos + 1 + len + 1);
      }
      if ((mask & 0x4000) != 0)
      {
        pos = message.indexOf(",");
        len = Integer.parseInt(message.substring(0, pos));
        // From here on, message holds only the payload text. Anything after the payload's length
        // is dropped.
        message = message.substring(pos + 1, pos + 1 + len);
        
        // Collects the list elements. Its toArray result becomes o as an Object[], matching the
        // Object[] that serialize expects.
        ArrayList result = new ArrayList();
        switch (cmd.c) {
        case 6: 
          cmd.o = Xcp.deserialize(message); break;
        case 8: 
          // Trace of "2,ab,1,c,": it adds "ab" and leaves "1,c,", then adds "c" and leaves "". The
          // loop stops once two or fewer characters remain.
          while (message.length() > 2) {
            pos = message.indexOf(",");
            len = Integer.parseInt(message.substring(0, pos));
            result.add(message.substring(pos + 1, pos + 1 + len));
            message = message.substring(pos + 1 + len + 1);
          }
          cmd.o = result.toArray(); break;
        
        case 12: 
          while (message.length() > 2) {
            pos = message.indexOf(",");
            len = Integer.parseInt(message.substring(0, pos));
            // Each element is cut out by its own length prefix and handed whole to
            // xMember.deserialize.
            result.add(xMember.deserialize(message.substring(pos + 1, pos + 1 + len)));
            message = message.substring(pos + 1 + len + 1);
          }
          cmd.o = result.toArray(); break;
        case 24: 
          while (message.length() > 2) {
            pos = message.indexOf(",");
            len = Integer.parseInt(message.substring(0, pos));
            result.add(xGroup.deserialize(message.substring(pos + 1, pos + 1 + len)));
            message = message.substring(pos + 1 + len + 1);
          }
          cmd.o = result.toArray(); break;
        case 9: 
          while (message.length() > 2) {
            pos = message.indexOf(",");
            len = Integer.parseInt(message.substring(0, pos));
            result.add(xSmiley.deserialize(message.substring(pos + 1, pos + 1 + len)));
            message = message.substring(pos + 1 + len + 1);
          }
          cmd.o = result.toArray(); break;
        case 10: 
          while (message.length() > 2) {
            pos = message.indexOf(",");
            len = Integer.parseInt(message.substring(0, pos));
            result.add(xRoomSender.deserialize(message.substring(pos + 1, pos + 1 + len)));
            message = message.substring(pos + 1 + len + 1);
          }
          cmd.o = result.toArray(); break;
        
        case 15: 
        case 19: 
        case 29: 
        case 33: 
        case 35: 
        case 36: 
        case 40: 
        case 41: 
        case 48: 
        case 125: 
        case 148: 
        case 709: 
        case 710: 
        case 802: 
        case 804: 
        case 805: 
        case 814: 
        case 815: 
          // A single member payload is parsed directly, with no list prefix to split.
          cmd.o = xMember.deserialize(message);
          break;
        
        case 1: 
        case 2: 
        case 3: 
        case 4: 
        case 5: 
        case 7: 
        case 11: 
        case 13: 
        case 14: 
        case 16: 
        case 17: 
        case 18: 
        case 20: 
        case 21: 
        case 22: 
        case 23: 
        case 25: 
        case 26: 
        case 27: 
        case 28: 
        case 30: 
        case 31: 
        case 32: 
        case 34: 
        case 37: 
        case 38: 
        case 39: 
        case 42: 
        case 43: 
        case 44: 
        case 45: 
        case 46: 
        case 47: 
        case 50: 
        case 51: 
        case 52: 
        case 53: 
        case 107: 
        case 113: 
        case 114: 
        case 142: 
        case 150: 
        case 213: 
        case 313: 
        case 314: 
        case 316: 
        case 400: 
        case 401: 
        case 666: 
        case 667: 
        case 700: 
        case 707: 
        case 708: 
        case 711: 
        case 800: 
        case 801: 
        case 803: 
        case 807: 
        case 900: 
        case 901: 
        case 902: 
        case 903: 
        case 910: 
          // For these codes o stays null, and the notice matches the one serialize prints.
          System.out.println("Unused Parameter (CMD = " + cmd.c + ") !!!!");
          break;
        
        default: 
          System.out.println("Unbekannter Parameter (CMD = " + cmd.c + ") !!!!");
        }
      }
      // Slots whose bit is clear keep their defaults: empty strings, and null for b and o.
      return cmd;
    } catch (Exception e) {
      // Any parse failure, such as a missing comma, a non-numeric length or a short value, prints
      // the original input and yields null.
      System.out.println("Messageerror - !!! - " + ml);
      e.printStackTrace();
    }
    return null;
  }
}
