/*
 * A Picasso Downloader that keeps each image as a file in a cache folder, named by a hash of its
 * URL, and downloads over HTTP only when that file is missing. A per-URI lock serializes loads of
 * the same address, so one caller writes the file while the others wait and then read it from
 * disk. After each new download, trimCache deletes the oldest files until the folder fits the size
 * limit, always sparing the file just written.
 */
package com.garlanex.app.common.image;

import android.net.Uri;

import com.garlanex.app.postereditor.utils.HashUtils;
import com.garlanex.app.util.io.IoUtil;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.network.HttpUtil;

import com.squareup.picasso.Downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;

public class FileCacheDownloader implements Downloader {
	private final Map<Integer, Object> locks;
	private File cacheDir;
	private long maxSize;
	
	public FileCacheDownloader(final File cacheDir, final long maxSize) {
		this.cacheDir = cacheDir;
		this.maxSize = maxSize;
		this.locks = new Hashtable<Integer, Object>();
	}

	@Override
	public Response load(final Uri uri, final int networkPolicy) throws IOException {
		// One lock object per URI, so concurrent loads of the same image wait for each other.
		final Object lock;
		synchronized (this.locks) {			
			// Keys are URI hash codes, so two different URIs with equal hashes also share a lock.
			Object subLock = this.locks.get(uri.hashCode());
			if (subLock == null) {
				this.locks.put(uri.hashCode(), subLock = new Object());
			}
			lock = subLock;
		}
		synchronized (lock) {			
			final String url = uri.toString();
			final String hash = HashUtils.hash((CharSequence) url);
			final File file = new File(this.cacheDir, hash);
			// A cached file is returned straight away with the fromCache flag true, whatever
			// networkPolicy says.
			if (file.exists()) {		
				final FileInputStream fin = new FileInputStream(file);
				return new Response(fin, true, file.length());
			}
			final HttpURLConnection urlConnection = HttpUtil.openConnection(new URL(url));
			final int code = urlConnection.getResponseCode();
			// Any status of 300 or more fails with the status code and message, and nothing is
			// written to the cache.
			if (code >= 300) {
				urlConnection.disconnect();
				throw new ResponseException(code + " " + urlConnection.getResponseMessage(), networkPolicy, code);
			}
			final InputStream input = urlConnection.getInputStream();
			try {
			final FileOutputStream fout = new FileOutputStream(file);
			final FileChannel channel = fout.getChannel();
			FileLock fileLock = null;
			try {
				// The exclusive file lock guards the write across processes; within this process
				// the per-URI lock already serializes writers.
				fileLock = channel.lock();
				IoUtil.copy(input, fout);
			} catch (final Throwable e) {
				Logger.error("ImageDownloader", "load:uri=" + uri, e);
				if (fileLock != null) {
					try {
						fileLock.release();
					} catch (final IOException e1) {}	
				}
				// A failed copy removes the partial file so that a later load doesn't serve it as
				// cached.
				file.delete();
				throw new ResponseException(code + " " + urlConnection.getResponseMessage(), networkPolicy, code);
			} finally {
				if (fileLock != null) {
					try {
						fileLock.release();
					} catch (final IOException e) {}
				}
				channel.close();
			}
			// Trimming runs only once the file is complete, and the file is passed in so it
			// survives the trim.
			trimCache(file);
			} finally {
				IoUtil.closeQuietly(input);
				urlConnection.disconnect();
			}
			// The response is read back from the file just written, with fromCache false.
			final FileInputStream inputStream = new FileInputStream(file);
			return new Response(inputStream, false, file.length());
		}
	}

	private void trimCache(final File keep) {
		final File[] files = this.cacheDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (final File f : files) {
			total += f.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(final File a, final File b) {
				// Files are sorted by modification time, oldest first, so the trim deletes the
				// files written longest ago first.
				final long x = a.lastModified();
				final long y = b.lastModified();
				return x < y ? -1 : (x == y ? 0 : 1);
			}
		});
		for (final File f : files) {
			// Example: with a 10 MB limit, 12 MB in total and a 3 MB oldest file, that file is
			// deleted, the total drops to 9 MB and the loop stops.
			if (total <= this.maxSize) {
				break;
			}
			if (f.equals(keep)) {
				continue;
			}
			final long len = f.length();
			// Only a successful delete reduces the total. A failed delete leaves the total
			// unchanged and the loop moves on to the next file.
			if (f.delete()) {
				total -= len;
			}
		}
	}

	@Override
	public void shutdown() {
		
	}
}
