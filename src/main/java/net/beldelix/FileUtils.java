/*
 * Saves the file parts of a multipart request under a folder with generated names, and snapshots a
 * page fetched from a URL into a file on disk.
 */
package net.beldelix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * 文件上传与静态页生成
 */
public class FileUtils {

	/**
	 * 把 multipart 请求中上传的文件保存到 folder
	 * 
	 * @return 保存后文件的网址路径，如 /uploads/1700000000000.jpg
	 */
	public static List<String> upload(HttpServletRequest request, HttpServletResponse response, String folder)
			throws IOException, ServletException {
		List<String> paths = new ArrayList<String>();
		File dir = new File(folder);
		dir.mkdirs();
		for (Part part : request.getParts()) {
			String fileName = part.getSubmittedFileName();
			if (fileName == null || fileName.equals("")) {
				continue;
			}
			String ext = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : "";
			// The name is the millisecond clock, the part's index and the extension: at
			// 1700000000000 the second file a.png becomes 17000000000001.png.
			String saved = System.currentTimeMillis() + "" + paths.size() + ext;
			try (InputStream in = part.getInputStream()) {
				// A clash with an existing name throws instead of overwriting.
				Files.copy(in, new File(dir, saved).toPath());
			}
			// Only the folder's last name goes into the path, so folder must sit directly under
			// the web root for the returned /uploads/... path to resolve.
			paths.add("/" + dir.getName() + "/" + saved);
		}
		return paths;
	}

	/**
	 * 取 url 的页面写入 file，folder 不存在时创建
	 */
	public static void createhtml(String url, String folder, String file) throws IOException {
		new File(folder).mkdirs();
		try (InputStream in = new URL(url).openStream()) {
			Files.copy(in, new File(file).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
