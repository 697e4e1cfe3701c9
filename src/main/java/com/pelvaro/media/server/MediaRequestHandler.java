/*
 * Answers each HTTP request by writing the response straight to the client socket, which
 * ConnectionServer stores in the context under "serverSocket". handle takes the ticket from the
 * request URI, looks up its MediaDescriptor and accepts only GET. URIs containing the image suffix
 * get a 200 with the whole file; other requests get the whole file, or a 206 with a byte range
 * when a Range header is present. Each writer builds its own response, writes the headers by hand,
 * streams the body in 16 KB chunks and then closes the socket. Finally handle stores the reuse
 * strategy's keep-alive decision in the context for ConnectionTask.
 */
package com.pelvaro.media.server;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.pelvaro.media.server.MediaFiles.MediaDescriptor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.RequestLine;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * {@link HttpRequestHandler} that serves media files for GET requests. The
 * file is looked up by the ticket in the request URI. Image requests get the
 * whole file; other requests get the whole file or, if a "Range" header is
 * present, the requested byte range. The response is written directly to the
 * client socket.
 */
class MediaRequestHandler implements HttpRequestHandler {

	private final String tag = MediaRequestHandler.class.getName();
	/**
	 * The same instance HttpService uses; here it only computes the "keepalive" attribute.
	 */
	private final ConnectionReuseStrategy reuseStrategy;
	private Context context;

	public MediaRequestHandler(ConnectionReuseStrategy reuseStrategy,
			Context context) {
		this.reuseStrategy = reuseStrategy;
		this.context = context;
	}

	/**
	 * @see HttpRequestHandler#handle(HttpRequest, HttpResponse, HttpContext)
	 */
	public void handle(HttpRequest httpRequest, HttpResponse httpResponse,
			HttpContext httpContext) throws IOException
	{
		// Worked out once at the start, since both the flag update and the choice of writer depend
		// on it.
		boolean isIconRequest = isImageRequest(httpRequest.getRequestLine());
		// Changes shared static state in SecureServer, so every non-image request affects all
		// connections.
		flagUnlessCached(isIconRequest);
		String uri = Uri.parse(httpRequest.getRequestLine().getUri())
				.toString();
		String ticketSubstring = "&ticket=";
		// Everything after the first "&ticket=" becomes the ticket, including any later
		// parameters. With no marker, indexOf gives -1 and the start index is -1 + 8 = 7, so
		// "/video/abc" yields "abc"; a URI shorter than 7 characters makes substring throw.
		String ticket = uri.substring(uri.indexOf(ticketSubstring)
				+ ticketSubstring.length());
		// An unknown ticket throws an IOException, which propagates out of
		// HttpService.handleRequest and ends ConnectionTask's loop, closing the connection.
		MediaDescriptor descriptor = MediaDescriptor.get(ticket);
		if (descriptor == null) {
			Log.e(tag,
					"Unknown request/descriptor not found: "
							+ httpRequest.getRequestLine().toString());
			throw new IOException();
		}
		// Checked only after the lookup, so an unknown ticket is reported before a wrong method;
		// the comparison is case-sensitive, so "get" is rejected.
		if (!httpRequest.getRequestLine().getMethod().equals("GET")) {
			// The ticket is valid here, so only the method is logged
			Log.e(tag,
					"Unknown request/descriptor not found: "
							+ httpRequest.getRequestLine().getMethod());
			throw new IOException();
		}
		if (isIconRequest)
			handleImageRequest(descriptor, httpResponse, httpContext);
		else
			handleGet(httpRequest, descriptor, httpResponse, httpContext);
		// Set after the response has been written; ConnectionTask reads it to decide whether to
		// handle another request on this connection.
		httpContext.setAttribute(
				"keepalive",
				reuseStrategy.keepAlive(httpResponse, httpContext));
	}

	/**
	 * Image requests leave the flag as it is; other requests set it unless plain sockets are in
	 * use.
	 */
	private void flagUnlessCached(boolean isIconRequest) {
		if (!isIconRequest && !SecureServer.usePlainSocket)
			SecureServer.useSslFactory = true;
	}

	/**
	 * The opened file is stored in the descriptor because writeImageResponse reads it from there;
	 * the finally block closes it even if writing fails.
	 */
	private void handleImageRequest(MediaDescriptor descriptor,
			HttpResponse httpResponse, HttpContext httpContext)
			throws IOException 
	{
		try {
			Log.d(tag, "Image request received");
			// openFile may return null, in which case writeImageResponse only logs and writes
			// nothing.
			descriptor.file = MediaFiles.openFile(descriptor.uri, context);
			writeImageResponse(descriptor, httpResponse, httpContext);
		} finally {
			if (descriptor.file != null) {
				descriptor.file.close();
			}
		}
	}

	/**
	 * Handles GET request
	 */
	private void handleGet(HttpRequest httpRequest, MediaDescriptor descriptor,
			HttpResponse httpResponse, HttpContext httpContext) throws IOException
	{
		try {
			final Header rangeHeader = httpRequest.getFirstHeader("Range");
			final ParcelFileDescriptor file = MediaFiles.openFile(descriptor.uri, context);
			descriptor.file = file;
			// Only the header's presence picks the 206 path; its value is parsed in
			// sendPartialResponse.
			if (rangeHeader != null) {
				sendPartialResponse(rangeHeader, descriptor, httpResponse,
						httpContext);
			} else {
				writeFileResponse(descriptor, httpResponse, httpContext);
			}
		} finally {
			if (descriptor.file != null) {
				descriptor.file.close();
			}
		}

	}

	/**
	 * Checks whether given URI is same as that of icon URI
	 * 
	 * @param requestLine
	 *            - RequestLine
	 * @return true if the URI contains the image suffix
	 */
	private boolean isImageRequest(RequestLine requestLine) {
		// Matches the underscore and suffix anywhere in the URI, including the query part.
		return (requestLine.getUri().contains("_" + MediaServerUtils.imageSuffix));
	}

	private void writeImageResponse(MediaDescriptor descriptor,
			HttpResponse response, HttpContext httpContext) throws IOException
	{
		if (descriptor.file != null) {
			// If getStatSize reports -1, as it does for a descriptor that is not a regular file,
			// the copy loop below never runs and no body is sent.
			long fileSize = descriptor.file.getStatSize();

			// Reuses the status line of the response HttpService passed in, so the protocol
			// version carries over, then overrides the code with 200.
			HttpResponse httpResponse = new BasicHttpResponse(
					response.getStatusLine());
			httpResponse.setStatusCode(200);
			httpResponse.addHeader("Content-Type", descriptor.contentType);
			httpResponse.addHeader("Server", "Example Media Server");
			httpResponse.addHeader("Date", Calendar.getInstance().getTime()
					.toString());
			httpResponse.addHeader("Content-Length", Long.toString(fileSize));
			Socket socket = (Socket) httpContext
					.getAttribute("serverSocket");

			BufferedOutputStream bos = null;
			BufferedInputStream bis = null;
			try {
				// Headers go to the raw stream and are flushed before any body bytes enter bos, so
				// they always precede the body on the wire.
				OutputStream os = socket.getOutputStream();
				bos = new BufferedOutputStream(os);
				// Write headers
				writeHeaders(os, httpResponse);
				// Write file
				int count = 0;
				// 16K chunk size
				int chunkSize = 16384;
				long bytesLeft = 0;
				byte[] buf = new byte[chunkSize];
				FileInputStream fis = new FileInputStream(
						descriptor.file.getFileDescriptor());
				bis = new BufferedInputStream(fis);
				// Reads at most 16384 bytes per pass and never beyond fileSize; a 40000-byte file
				// is read as 16384, 16384 and 7232. Short reads are fine because count advances by
				// the bytes actually read, and an early -1 stops with a body shorter than
				// Content-Length.
				while (count < fileSize) {
					bytesLeft = fileSize - count;
					int readBytes = -1;
					if (bytesLeft > chunkSize) {
						readBytes = bis.read(buf, 0, chunkSize);
					} else {
						readBytes = bis.read(buf, 0, (int) (fileSize - count));
					}
					if (readBytes == -1) {
						Log.d(tag, "200 response: read returned -1");
						break;
					}
					bos.write(buf, 0, readBytes);
					count += readBytes;
				}

			} finally {
				// Closing bos flushes its remaining bytes into the socket stream, and closing the
				// socket ends the connection after this response.
				if (bos != null) {
					bos.close();
				}
				if (bis != null) {
					bis.close();
				}
				socket.close();
			}
		} else {
			Log.e(tag, "file descriptor is null");
		}
	}

	/**
	 * Helper method to send file to client
	 * 
	 * @param mediaDescriptor
	 *            - contains file which needs to be send to client
	 * @param response
	 *            - response object sent by handler
	 * @param httpContext
	 *            - HttpContext
	 */
	private void writeFileResponse(MediaDescriptor mediaDescriptor,
			HttpResponse response, HttpContext httpContext) throws IOException {
		// Same copy loop as for images, but the headers also carry Last-Modified, Accept-Ranges
		// and, when available, Content-Duration.
		if (mediaDescriptor.file != null) {
			long fileSize = mediaDescriptor.file.getStatSize();
			HttpResponse httpResponse = new BasicHttpResponse(
					response.getStatusLine());
			httpResponse.setStatusCode(200);
			httpResponse.addHeader("Content-Type", mediaDescriptor.contentType);
			httpResponse.addHeader("Last-Modified",
					getLastModified(mediaDescriptor.uri));
			httpResponse.addHeader("Accept-Ranges", "bytes");
			httpResponse.addHeader("Server", "Example Media Server");
			httpResponse.addHeader("Date", Calendar.getInstance().getTime()
					.toString());
			httpResponse.addHeader("Content-Length", Long.toString(fileSize));
			// Duration over the whole file, offset 0 to fileSize; the header is left out when
			// extraction returns null or an empty string.
			String contentDuration = extractDuration(mediaDescriptor.uri, 0,
					fileSize);
			if (!TextUtils.isEmpty(contentDuration)) {
				httpResponse
						.addHeader("Content-Duration", contentDuration);
			}
			Socket socket = (Socket) httpContext
					.getAttribute("serverSocket");
			BufferedOutputStream bos = null;
			BufferedInputStream bis = null;
			try {
				OutputStream os = socket.getOutputStream();
				bos = new BufferedOutputStream(os);
				// Write headers
				writeHeaders(os, httpResponse);
				// Write file
				int count = 0;
				// 16K Chunk size
				int chunkSize = 16384;
				long bytesLeft = 0;
				byte[] buf = new byte[chunkSize];
				FileInputStream fis = new FileInputStream(
						mediaDescriptor.file.getFileDescriptor());
				bis = new BufferedInputStream(fis);
				// Same chunking as the image loop: at most 16384 bytes per read, stopping at
				// fileSize or on -1.
				while (count < fileSize) {
					bytesLeft = fileSize - count;
					int readBytes = -1;
					if (bytesLeft > chunkSize) {
						readBytes = bis.read(buf, 0, chunkSize);
					} else {
						readBytes = bis.read(buf, 0, (int) (fileSize - count));
					}
					if (readBytes == -1) {
						Log.d(tag, "200 response: read returned -1");
						break;
					}
					bos.write(buf, 0, readBytes);
					count += readBytes;
				}
			} finally {
				if (bos != null) {
					bos.close();
				}
				if (bis != null) {
					bis.close();
				}
				socket.close();
			}
		} else {
			Log.e(tag, "file descriptor is null");
		}
	}

	/**
	 * Opens a second descriptor so the one used for streaming is not repositioned. The duration
	 * metadata is in milliseconds and integer division gives whole seconds, so 125700 becomes
	 * "125". Any failure, such as missing metadata making parseInt throw, leaves the result null.
	 */
	private String extractDuration(Uri uri, long offset, long len) {
		String duration = null;
		ParcelFileDescriptor file = null;
		try {
			file = MediaFiles.openFile(uri, context);
			if (file != null) {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(file.getFileDescriptor(), offset,
						len);
				duration = Integer
						.toString(Integer.parseInt(retriever
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
			}
		} catch (Exception e) {
			Log.d(tag, e.getLocalizedMessage());
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return duration;
	}

	private String getLastModified(Uri uri) {
		// A path that does not exist gives lastModified 0, so the header shows the epoch time.
		File file = new File(uri.getPath());
		return new Date(file.lastModified()).toString();
	}

	/**
	 * Helper method to send partial content to client
	 * 
	 * @param rangeHeader
	 *            - Header received from client containing request range
	 * @param descriptor
	 *            - MediaDescriptor containing media file
	 * @param response
	 *            - response object used by handler
	 * @param httpContext
	 *            - HttpContext
	 */

	private void sendPartialResponse(Header rangeHeader,
			MediaDescriptor descriptor, HttpResponse response,
			HttpContext httpContext) throws IOException
	{
		if (descriptor.file != null) {
			// Only the first range is used. "bytes=500-" splits into ["500"], leaving end at -1.
			// "bytes=-500" gives an empty start that fails to parse, so both stay -1.
			// "bytes=0-99,200-299" splits into three parts, so end stays -1 and the rest of the
			// file is served.
			long fileSize = descriptor.file.getStatSize();
			// Below variables may vary depending on the range header.
			String rangeValue = rangeHeader.getValue();
			long start = -1, end = -1;
			if (rangeValue.indexOf("=") != -1) {
				String[] range = rangeValue.split("=");
				if (range.length == 2) {
					String[] firstRange = range[1].split("-");
					if (firstRange.length >= 1) {
						try {
							start = Long.parseLong(firstRange[0].trim());
							if (firstRange.length == 2) {
								end = Long.parseLong(firstRange[1].trim());
							}
						} catch (NumberFormatException e) {
							start = -1;
							end = -1;
						}
					}
				}
			}
			long len = 0;
			String contentRange = null;
			// Open-ended range or end beyond the file: serve up to the last byte
			if ((end >= fileSize || end == -1) && start >= 0
					&& start < fileSize) {
				end = fileSize - 1;
				len = end - start + 1;
				contentRange = "bytes " + start + "-" + end + "/" + fileSize;
			}
			// given range is invalid
			else if (end < 0 || end >= fileSize || start < 0
					|| start >= fileSize || end - start <= 0) {
				// Sends only the status line, with no headers or body, then closes the stream and
				// socket and returns without reaching the 206 code.
				HttpResponse httpResponse = new BasicHttpResponse(
						response.getStatusLine());
				httpResponse.setStatusCode(416);
				Socket socket = (Socket) httpContext
						.getAttribute("serverSocket");
				OutputStream os = socket.getOutputStream();
				writeHeaders(os, httpResponse);
				os.close();
				socket.close();
				return;
			}
			// If range is valid
			else {
				// Both ends are inclusive, so "bytes=100-199" gives len 100 and "bytes
				// 100-199/1000" for a 1000-byte file.
				len = end - start + 1;
				contentRange = "bytes " + start + "-" + end + "/" + fileSize;
			}
			HttpResponse httpResponse = new BasicHttpResponse(
					response.getStatusLine());
			httpResponse.setStatusCode(206);
			httpResponse.addHeader("Content-Type", descriptor.contentType);
			httpResponse.addHeader("Last-Modified",
					getLastModified(descriptor.uri));
			httpResponse.addHeader("Accept-Ranges", "bytes");
			httpResponse.addHeader("Server", "Example Media Server");
			httpResponse.addHeader("Date", Calendar.getInstance().getTime()
					.toString());
			httpResponse.addHeader("Content-Length", Long.toString(len));
			httpResponse.addHeader("Content-Range", contentRange);

			// Reads metadata over only the requested slice, from start for len bytes.
			String contentDuration = extractDuration(descriptor.uri, start,
					len);
			if (!TextUtils.isEmpty(contentDuration)) {
				httpResponse
						.addHeader("Content-Duration", contentDuration);
			}

			Socket socket = (Socket) httpContext
					.getAttribute("serverSocket");
			BufferedOutputStream bos = null;
			BufferedInputStream bis = null;
			try {
				OutputStream os = socket.getOutputStream();
				bos = new BufferedOutputStream(os);
				// Write headers
				writeHeaders(os, httpResponse);
				// Chunk size 16K
				int chunkSize = 16384;
				byte[] buf = new byte[chunkSize];
				FileInputStream fis = new FileInputStream(
						descriptor.file.getFileDescriptor());
				bis = new BufferedInputStream(fis);

				// Skip starting bytes
				long bytesSkipped = 0;
				// skip may move fewer bytes than asked, so it is repeated until start is reached;
				// a result of zero or less means no progress and raises an IOException, after the
				// finally block closes everything.
				while (bytesSkipped < start) {
					long skipped = bis.skip(start - bytesSkipped);
					if (skipped <= 0) {
						throw new IOException("Unable to skip to range start");
					}
					bytesSkipped += skipped;
				}
				int count = 0;
				long bytesLeft = 0;
				// Copies exactly len bytes from start in 16384-byte chunks; an early -1 ends the
				// body short of Content-Length.
				while (count < len) {
					bytesLeft = len - count;
					int readBytes = -1;
					if (bytesLeft > chunkSize) {
						readBytes = bis.read(buf, 0, chunkSize);
					} else {
						readBytes = bis.read(buf, 0, (int) (len - count));
					}
					if (readBytes == -1) {
						Log.d(tag, "Partial response: read returned -1");
						break;
					}
					bos.write(buf, 0, readBytes);
					count += readBytes;
				}
			} finally {
				if (bos != null) {
					bos.close();
				}
				if (bis != null) {
					bis.close();
				}
				socket.close();
			}

		} else {
			Log.e(tag, "file descriptor is null");
		}
	}

	/**
	 * Helper method to write headers in output stream
	 * 
	 * @param os
	 *            - os output stream to be used for writing header
	 * @param httpResponse
	 *            - httpresponse to be sent to client
	 */

	private void writeHeaders(OutputStream os, HttpResponse httpResponse) {
		// Writes the status line, one "Name: value" line per header and a blank line ending the
		// header block. Flushing without closing the writer leaves os open for the body.
		OutputStreamWriter bw = new OutputStreamWriter(os);
		PrintWriter writer = new PrintWriter(bw);
		String message = null;
		// Only 200 and 206 get a reason phrase; any other code, such as 416, leaves message null.
		switch (httpResponse.getStatusLine().getStatusCode()) {
		case 200:
			message = "OK";
			break;
		case 206:
			message = "Partial Content";
			break;
		}
		writer.println(httpResponse.getStatusLine() + " " + message);
		Header[] allHeaders = httpResponse.getAllHeaders();
		for (Header header : allHeaders) {
			writer.println(header.getName() + ": " + header.getValue());
		}
		writer.println();
		writer.flush();
	}

}
