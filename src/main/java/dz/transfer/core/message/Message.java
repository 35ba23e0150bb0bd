package dz.transfer.core.message;

/**
 * Defautni datova jednotka.
 */
public class Message {
	public boolean handled;
}
