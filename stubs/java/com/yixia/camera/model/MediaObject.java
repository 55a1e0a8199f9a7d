// Stand-in for the VCamera recording SDK: one recording, its video file and its thumbnail.
package com.yixia.camera.model;

import java.io.File;
import java.io.Serializable;

public class MediaObject implements Serializable {
    private final String outputTempVideoPath;
    private final String outputVideoThumbPath;

    /**
     * 文件放在 outputDirectory 下: key.mp4 和 key.png
     */
    public MediaObject(String outputDirectory, String key) {
        outputTempVideoPath = new File(outputDirectory, key + ".mp4").getPath();
        outputVideoThumbPath = new File(outputDirectory, key + ".png").getPath();
    }

    public String getOutputTempVideoPath() {
        return outputTempVideoPath;
    }

    public String getOutputVideoThumbPath() {
        return outputVideoThumbPath;
    }

    public boolean delete() {
        boolean video = new File(outputTempVideoPath).delete();
        return new File(outputVideoThumbPath).delete() && video;
    }
}
