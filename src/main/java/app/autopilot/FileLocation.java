/*
 * Pairs a file path with a flag that says whether the path points into the filesystem or into the
 * app's assets. toString renders both as a map-style string.
 */
package app.autopilot;

import java.util.LinkedHashMap;
import java.util.Map;

public class FileLocation {

    public String filePath; // 文件路径
    public int filePathType; // 文件路径类型

    public static final int FILE_PATH_TYPE_FILESYSTEM = 1;     //文件系统（FileSystem）路径
    public static final int FILE_PATH_TYPE_ASSETS = 2;         //Assets路径

    public FileLocation(String filePath, int filePathType) {
        this.filePath = filePath;
        this.filePathType = filePathType;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFilePathType() {
        return filePathType;
    }

    @Override
    public String toString() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("filePath", this.filePath);
        // Any type other than FILE_PATH_TYPE_FILESYSTEM prints as Assets. LinkedHashMap keeps
        // insertion order, giving for example {filePath=a.txt, filePathType=FileSystem}.
        map.put("filePathType", this.filePathType == FILE_PATH_TYPE_FILESYSTEM ? "FileSystem" : "Assets");
        return map.toString();
    }
}
