/*
 * Status-icon and cleanup calls implemented by FileDisplayer and ImageDisplayer.
 */
package com.lanravan.xzh.control;

public interface IMsgDisplayer {

	void markSendOK();
	void markReceiptOK();
	void hideStatus();
	void destroy();
}
