/*
 * Checked exception with a message; ChannelFileReader.readBuffers catches it and returns null.
 */
package com.teltario.tea.channel;

public class ChannelException extends Exception {

	private static final long serialVersionUID = 1L;

	public ChannelException(String msg) {
		super(msg);
	}
}
