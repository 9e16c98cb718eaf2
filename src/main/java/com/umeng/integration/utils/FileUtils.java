/*
 * Copies files and directory trees through NIO file channels. Missing sources and failed copies
 * are reported in MainFrame's shared log area, and other errors are printed to the console. copy
 * places a single file by name into a target directory, while copyFolder walks a tree recursively;
 * both end in copyFile.
 */
package com.umeng.integration.utils;

import com.umeng.integration.MainFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class FileUtils {

	public static void copy(String src, String descDir) {
		File file = new File(src);
		if (!file.exists()) {
			MainFrame.mLogTextArea.append(src + " 不存在!!!");
			return;
		}

		String fileName = file.getName();
		// The target keeps the source's file name, so copying libs/a.jar into out gives out/a.jar.
		File descFile = new File(descDir + File.separator + fileName);

		if (!descFile.exists()) {
			try {
				// Created first so that canWrite below can check it; a failure here is only
				// printed, and canWrite then stops the copy.
				descFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (!descFile.canWrite()) {
			System.err.println(descFile.getAbsolutePath() + " 不能写");
			return;
		}
		
		System.out.println("新文件路径 : " + descFile.getName());
		copyFile(file, descFile);
	}


	/**
	 * 
	 * @param src
	 *            源文件
	 * @param dest
	 *            复制后的文件
	 * 
	 */
	public static void copyFile(File src, File dest) {
		FileChannel srcChannel = null;
		FileChannel descChannel = null;

		try {
			 srcChannel = new FileInputStream(src).getChannel();
		    // FileOutputStream truncates an existing target, so the copy replaces its old
		    // contents.
		    descChannel = new FileOutputStream(dest).getChannel();
			descChannel.transferFrom(srcChannel, 0, srcChannel.size());
		} catch (Exception e) {
			e.printStackTrace();
			MainFrame.mLogTextArea.append(src + " 拷贝失败!!! \n");
		} finally {
			try {
				if (srcChannel != null) {
					srcChannel.close();
				}
				
				if (descChannel != null) {
					descChannel.close();	
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void copyFolder(File src, File dest) throws IOException {

		// 判断文件是否是文件夹
		if (src.isDirectory()) {
			// 判断文件夹是否存在,不存在就创建一个
			if (!dest.exists()) {
				// mkdir creates only this one level; deeper levels are made as the recursion
				// reaches them, so dest's parent must already exist.
				dest.mkdir();
			}
			// 得到文件夹下面的所有文件名称
			String[] files = src.list();
			for (String file : files) {
				// 根据文件名称,创建源文件夹下面文件的路径
				File srcFile = new File(src, file);
				// 根据文件名称,创建目标文件夹下面文件的路径
				File destFile = new File(dest, file);
				// 递归复制
				copyFolder(srcFile, destFile);
			}
		} else {
			// 如果文件,就直接复制
			copyFile(src, dest);
		}

	}

}
