/*
 * Has no fields or methods; an instance carries meaning only through its type.
 */
package com.elranex.mangacoy.download.events;

public class RecentChaptersEvent {
}
