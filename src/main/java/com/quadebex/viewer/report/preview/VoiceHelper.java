package com.quadebex.viewer.report.preview;

// The viewer's voice (accessibility) helper: it registers voice text areas and voice-code images.
public interface VoiceHelper {
    void addText(int x, int y, int width, int height, String voiceText, String text);

    boolean registerImage(int pageCount, int pageIndex, String path);
}
