/*
 * Queued StateManager request: toAdd false removes the class entry; lock is notified once
 * processed.
 */
package com.zenratec.taskmanager.states

class StateOperation(val state: State, val toAdd : Boolean, val lock: java.lang.Object?)
