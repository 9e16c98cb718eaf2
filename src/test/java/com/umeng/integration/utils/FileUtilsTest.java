/*
 * Checks that FileUtils.copy puts a file into a folder under its own name with the same content.
 * It also checks that a missing source is reported in the shared MainFrame log rather than thrown.
 */
package com.umeng.integration.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.umeng.integration.MainFrame;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copiesFileIntoFolderAndLogsMissingSource() throws IOException {
		File src = tmp.newFile("a.txt");
		Files.write(src.toPath(), "abc".getBytes());
		File dir = tmp.newFolder();

		FileUtils.copy(src.getPath(), dir.getPath());
		assertEquals("abc", StubSdk.read(dir, "a.txt"));
		// No exception is expected here; the failure only shows up as a log line naming the file.
		FileUtils.copy(new File(dir, "none.txt").getPath(), dir.getPath());
		// The log area is static and shared across tests, so the check uses contains rather than
		// equals.
		assertTrue(MainFrame.mLogTextArea.getText().contains("none.txt 不存在!!!"));
	}
}
