// Stands in for the Rong IM SDK (io.rong.imlib.model.MessageContent): base of all message contents.
package io.rong.imlib.model;

public abstract class MessageContent {
}
