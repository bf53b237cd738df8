package com.zaldarex.util.diff.file;

import com.zaldarex.util.diff.cfg.PhysicalStructure;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handle-to-filename map for one concatenation. Handles are Integers, so a String "3" read back
 * from the file will not find its entry; an unknown handle gives null.
 */
class PhysicalStructureImpl implements PhysicalStructure {
	/** A counter used to generate handles. Just needs to produce unique values */
	private final AtomicInteger handles;
	/** Binds handles to the original filenames. */
	private final Map<Object, String> bindings = new HashMap<Object, String>();
	/** The file containing the concatenated files */
	private final File physicalFile;
	/** The number of inserted columns */
	private final int insertedColumnCount;

	/** Creates a new instance */
	public PhysicalStructureImpl(File physicalFile, int insertedColumnCount) {
		handles = new AtomicInteger();
		this.physicalFile = physicalFile;
		this.insertedColumnCount = insertedColumnCount;
	}

	/** Returns the original file name */
	@Override
	public String getOriginalFilename(Object handle) {
		return bindings.get(handle);
	}

	/** Returns a handle to the concatenated file */
	@Override
	public File getPhysicalFile() {
		return physicalFile;
	}

	@Override
	public int getInsertedColumnCount() {
		return insertedColumnCount;
	}

	/** Stores a handle to the original filename */
	Object storeOriginalFilename(String originalFilename) {
		Object handle = generateHandle();
		bindings.put(handle, originalFilename);
		return handle;
	}

	private Object generateHandle() {
		// Handles start at 1 and are per instance, so numbering restarts for each concatenation.
		return handles.incrementAndGet();
	}
}
