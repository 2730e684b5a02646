/*
 * Static wrappers that write and read typed values and raw byte blocks on a java.net.Socket. Each
 * method forwards its arguments unchanged to a helper whose name matches the width: 16-bit goes to
 * word, 32-bit to dword and long to qword. Byte order and string encoding are set by those
 * helpers, and any exception they throw reaches the caller unchanged.
 */
package com.priletra.android.tools;

public class Socket
{
    public static void sendByte(java.net.Socket sock, Byte num) throws Exception
    {
        Priletra.sendByte(sock, num);
    }

    public static void send16BitInt(java.net.Socket sock, int num) throws Exception
    {
        Priletra.sendWord(sock, num);
    }

    public static void send32BitInt(java.net.Socket sock, int num) throws Exception
    {
        Priletra.sendDWord(sock, num);
    }

    public static void sendLong(java.net.Socket sock, long num) throws Exception
    {
        Priletra.sendQWord(sock, num);
    }

    public static void sendBoolean(java.net.Socket sock, boolean bool) throws Exception
    {
        Priletra.sendBool(sock, bool);
    }

    public static void sendFloat(java.net.Socket sock, float flt) throws Exception
    {
        Priletra.sendFloat(sock, flt);
    }

    public static void sendString(java.net.Socket sock, String str) throws Exception
    {
        Priletra.sendString(sock, str);
    }

    /**
     * Each receive method mirrors a send method, so the reader must request values in the same
     * order and width that the writer sent them.
     */
    public static byte receiveByte(java.net.Socket sock) throws Exception
    {
        return Priletra.recvByte(sock);
    }

    public static int receive16BitInt(java.net.Socket sock) throws Exception
    {
        return Priletra.recvWord(sock);
    }

    public static int receive32BitInt(java.net.Socket sock) throws Exception
    {
        return Priletra.recvDWord(sock);
    }

    public static long receiveLong(java.net.Socket sock) throws Exception
    {
        return Priletra.recvQWord(sock);
    }

    public static boolean receiveBoolean(java.net.Socket sock) throws Exception
    {
        return Priletra.recvBool(sock);
    }

    public static float receiveFloat(java.net.Socket sock) throws Exception
    {
        return Priletra.recvFloat(sock);
    }

    public static String receiveString(java.net.Socket sock) throws Exception
    {
        return Priletra.recvString(sock);
    }

    /**
     * Raw-block calls pass the array and count straight to the helpers; the typed calls above are
     * the same for single values.
     */
    public static void receive(java.net.Socket sock, byte[] out, int count) throws Exception
    {
        Priletra.genRecv(sock, out, count);
    }

    public static void send(java.net.Socket sock, byte[] data, int count) throws Exception
    {
        Priletra.genSend(sock, data, count);
    }
}
