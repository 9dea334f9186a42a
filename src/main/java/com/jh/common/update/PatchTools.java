/*
 * Rebuilds a new APK file from an old APK and a bsdiff patch with jbsdiff's Patch.patch, reading
 * both inputs fully into memory.
 */
package com.jh.common.update;

import com.jh.exception.JHException;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 用bsdiff补丁由旧安装包生成新安装包
 */
public class PatchTools {

	public static void applay_patch(String oldApk, String newApk, String patch) {
		try {
			OutputStream out = new FileOutputStream(newApk);
			try {
				Patch.patch(Files.readAllBytes(Paths.get(oldApk)), Files.readAllBytes(Paths.get(patch)), out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Any failure opening, reading, patching or writing surfaces as one JHException with a
			// fixed message.
			throw new JHException("合并安装包失败");
		}
	}
}
