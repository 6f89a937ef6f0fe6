/*
 * Empty base type that the follow-up event classes extend.
 */
package com.evrilin.yixin.flup.event;

public class BaseEvent {
}
