package com.lordavia.ad.adtuia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils
{

    public static final String ISO_8859_1_CHARSET = "ISO-8859-1";
    public static final String UTF8_CHARSET = "UTF-8";

    /**
     * Buffer size only sets read chunking, not any size limit.
     */
    private static final int BUFFER_SIZE = 256;

    /**
     * Compress input string to bytes
     *
     * @param string string to compress
     * @param charset default Charset
     * @return gzip bytes
     */
    public static byte[] compressString(String string, String charset)
    {
        // Null or empty input gives null, not an empty array.
        if (string == null || string.length() == 0)
        {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try
        {
            GZIPOutputStream gzipCompressingOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipCompressingOutputStream.write(string.getBytes(charset));
            // close must come before toByteArray because it writes the gzip trailer; without it
            // the output is truncated.
            gzipCompressingOutputStream.close();
        }
        catch (Exception e)
        {
            // Errors are only printed and the bytes written so far are returned. For an unknown
            // charset name that is just the header the constructor already wrote.
            e.printStackTrace();
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * decompressed gzip bytes into UTF8 encoded String
     *
     * @param input gzip bytes
     * @return decompressed string
     */
    public static String decompressUtf8(byte[] input)
    {
        return decompressToString(input, UTF8_CHARSET);
    }

    /**
     * encode string into gzip bytes
     *
     * @param string input string
     * @return gzip bytes
     * @throws IOException ex
     */
    public static byte[] compressUtf8(String string) throws IOException
    {
        // IOException is declared, but compressString catches every failure itself.
        return compressString(string, UTF8_CHARSET);
    }

    public static byte[] decompress(byte[] bytes)
    {
        if (bytes == null || bytes.length == 0)
        {
            return null;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);

        try (GZIPInputStream gzipDecompressingInputStream = new GZIPInputStream(byteArrayInputStream))
        {
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            // read returns -1 at end of stream; a 0-byte read writes nothing.
            while ((bytesRead = gzipDecompressingInputStream.read(buffer)) >= 0)
            {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
        }
        catch (Exception e)
        {
            // Corrupt or truncated input gives null, as in decompressToString, not partial data.
            e.printStackTrace();
            return null;
        }

        return byteArrayOutputStream.toByteArray();
    }

    public static String decompressToString(byte[] bytes, String charset)
    {
        if (bytes == null || bytes.length == 0)
        {
            return null;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);

        try (GZIPInputStream gzipDecompressingInputStream = new GZIPInputStream(byteArrayInputStream))
        {
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = gzipDecompressingInputStream.read(buffer)) >= 0)
            {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            // charset must be a supported name; otherwise the exception path below returns null.
            return byteArrayOutputStream.toString(charset);
        }
        catch (Exception e)
        {
            // As in decompress, any failure here gives null rather than partial data.
            e.printStackTrace();
            return null;
        }
    }

}
