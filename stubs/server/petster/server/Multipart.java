/*
 * Part of the replacement server for the Petster app's backend: reads a multipart/form-data body
 * (the app's file uploads) into text fields and files.
 */
package petster.server;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Multipart {

	private static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	static void parse(byte[] body, String contentType, Map<String, String> fields,
			Map<String, String> fileNames, Map<String, byte[]> files) throws Exception {
		String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		byte[] delimiter = ("\r\n--" + boundary).getBytes("ISO-8859-1");
		// The body starts with "--boundary"; pretend a CRLF came before it so every part is alike.
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		int at = indexOf(data, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
				break;
			}
			int next = indexOf(data, delimiter, start);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(data, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			String headers = new String(data, start, headersEnd - start, "UTF-8");
			byte[] content = Arrays.copyOfRange(data, headersEnd + 4, next);
			Matcher name = NAME.matcher(headers);
			Matcher fileName = FILE_NAME.matcher(headers);
			if (name.find()) {
				if (fileName.find()) {
					fileNames.put(name.group(1), fileName.group(1));
					files.put(name.group(1), content);
				} else {
					fields.put(name.group(1), new String(content, "UTF-8"));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] target, int from) {
		outer: for (int i = from; i <= data.length - target.length; i++) {
			for (int j = 0; j < target.length; j++) {
				if (data[i + j] != target[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
