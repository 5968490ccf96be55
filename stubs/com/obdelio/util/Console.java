// Stands in for the host editor's API: where a plug-in shows its messages.
package com.obdelio.util;

public interface Console
{
    enum MessageType { WARNING }

    void showMessage(String message, MessageType type);
}
