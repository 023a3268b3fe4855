/*
 * Collects conditions (registered states, at most one event class with an optional validator,
 * required permissions) and the listeners to run, then after build listens to StateManager and
 * re-evaluates on each state change. Every evaluation first requires all permissions, then sorts
 * the event state and each registered state into matching and not matching lists that go to every
 * listener. Setters must be called before build, which throws if there is nothing to watch or
 * nothing to execute; stopReport unregisters and makes the builder editable again.
 */
package com.zenratec.taskmanager.conditions

import android.os.Parcelable
import android.os.SystemClock
import android.util.Log
import com.zenratec.taskmanager.launcher.Launcher
import com.zenratec.taskmanager.permissions.PermissionRefreshed
import com.zenratec.taskmanager.permissions.permissionGranted
import com.zenratec.taskmanager.states.AnyState
import com.zenratec.taskmanager.states.State
import com.zenratec.taskmanager.states.StateListener
import com.zenratec.taskmanager.states.StateManager
import com.zenratec.taskmanager.states.TaskStates
import com.zenratec.taskmanager.tasks.TaskFlow
import com.zenratec.taskmanager.tasks.TaskManager
import com.zenratec.taskmanager.tasks.ThreadContext
import com.zenratec.taskmanager.tools.debugTaskVerbose
import java.util.concurrent.atomic.AtomicBoolean

class ConditionBuilder : StateListener {
    /**
     * Set by build and cleared by stopReport; getAndSet lets only one caller win each change.
     */
    private val built = AtomicBoolean(false)
    val isBuild: Boolean
        get() = built.get()

    private val states = ArrayList<State>()
    private var eventClass: Class<out State>? = null
    private val conditionsListeners = ArrayList<ConditionListener>()
    var playOneTime: Boolean = false
        private set
    private val permissions = ArrayList<String>()
    /**
     * Uptime plus a random number keeps builders without an explicit tag distinct in toString.
     */
    var tag: String = "ConditionBuilder_${SystemClock.elapsedRealtime()}_${Math.random()}"
        private set

    private var validator: Validator<State>? = null
    /**
     * Set by build when permissions exist and cleared here once every permission is granted.
     */
    private var registeredForPermissions: Boolean = false

    private fun checkBuilt() {
        if (built.get())
            throw IllegalStateException("Can't modify a ConditionBuilder after it is built")
    }

    /**
     * Receives the changed state, or null on a first pass with no event class. While any
     * permission is missing nothing is reported; the builder just waits for the next change.
     */
    private fun checkStates(inputState: State?) {
        var state = inputState
        var inputClass: Class<out State>? = state?.javaClass

        permissions.forEach { permission ->
            if (!permissionGranted(TaskManager.applicationContext(), permission)) {
                debugTaskVerbose("Permission : $permission not allowed for $this")
                return
            }
        }
        // All permissions are granted now: stop waiting for them and evaluate the event state from scratch
        if (registeredForPermissions) {
            StateManager.unregister(PermissionRefreshed::class.java, this)
            registeredForPermissions = false
            // Pushed after unregistering, so this builder is no longer registered for the
            // PermissionRefreshed it sends.
            StateManager.pushState(PermissionRefreshed())
            if (inputClass != eventClass) {
                inputClass = eventClass
                state = null
            }
        }
        val matchingStates = ArrayList<State>()
        val notMatchingStates = ArrayList<State>()
        val stateClass = inputClass

        // A bare return inside this inline let leaves checkStates without firing, as for a state
        // of another class or an AnyState; return@let only ends the block and falls through to the
        // registered states. Class equality is exact, so a subclass of eventClass does not pass.
        eventClass?.let {
            if (it != stateClass) return
            if (state == null) state = StateManager.obtainState(inputClass!!)
            if (state is AnyState) return
            val currValidator = validator
            if (currValidator != null) {
                if (!currValidator.validate(state!!)) {
                    notMatchingStates.add(state!!)
                    return@let
                } else {
                    matchingStates.add(state!!)
                    return@let
                }
            } else {
                matchingStates.add(state!!)
                return@let
            }
        }
        // A failing registered state is reported as the current state obtained for its class, not
        // the registered instance. Example: with on(A) valid and on(B) not, listeners get matching
        // [A] and notMatching [current B].
        states.forEach { registeredState ->
            if (StateManager.stateIsValid(registeredState))
                matchingStates.add(registeredState)
            else
                notMatchingStates.add(StateManager.obtainState(registeredState.javaClass))
        }

        fireStates(matchingStates, notMatchingStates)

        // With playOneTime, the first pass where nothing fails unregisters the builder after
        // listeners were notified.
        if (notMatchingStates.isEmpty() && playOneTime) {
            stopReport()
        }
    }

    private fun fireStates(matchingStates: List<State>, notMatchingStates: List<State>) {
        debugTaskVerbose("$this : fireStates : matchingStates=$matchingStates | notMatchingStates=$notMatchingStates")
        conditionsListeners.forEach {
            it.onConditionsUpdates(matchingStates, notMatchingStates)
        }
    }


    fun on(state: State): ConditionBuilder {
        checkBuilt()
        states.add(state)
        return this
    }

    fun <S : State> onEvent(eventClass: Class<S>): ConditionBuilder {
        checkBuilt()
        this.eventClass = eventClass
        // Only one event class is kept; a later onEvent replaces it, and this overload also drops
        // an earlier validator.
        validator = null
        return this
    }

    fun <S : State> onEvent(eventClass: Class<S>, validator: Validator<S>): ConditionBuilder {
        checkBuilt()
        this.eventClass = eventClass
        // The unchecked cast is relied on by checkStates, which only hands the validator a state
        // whose class equals eventClass.
        this.validator = validator as Validator<State>
        return this
    }

    fun onPermission(permission: String): ConditionBuilder {
        checkBuilt()
        permissions.add(permission)
        return this
    }

    fun execute(conditionListener: ConditionListener): ConditionBuilder {
        checkBuilt()
        conditionsListeners.add(conditionListener)
        return this
    }

    fun <RESULT : Parcelable> execute(task: TaskStates<RESULT>): ConditionBuilder = execute(task, ThreadContext.INDEPENDENT)

    fun <RESULT : Parcelable> execute(task: TaskStates<RESULT>, threadContext: ThreadContext): ConditionBuilder =
            execute(TaskFlow(task, threadContext))

    fun <PARAMETER : Parcelable, RESULT : Parcelable> execute(taskFlow: TaskFlow<PARAMETER, RESULT>): ConditionBuilder =
            execute(ConditionListenerTaskFlow(taskFlow))

    fun execute(launcher: Launcher): ConditionBuilder = execute(ConditionListenerLauncher(launcher))

    fun build(): ConditionBuilder {
        // A second build returns the same builder without registering again.
        if (built.getAndSet(true))
            return this
        if ((eventClass == null && states.isEmpty() && permissions.isEmpty()) || conditionsListeners.isEmpty()) {
            // Resetting the flag lets the caller add conditions and build again after this
            // exception.
            built.set(false)
            throw IllegalStateException("No condition registered. Call at least one time 'on' or 'onEvent' or 'onPermission' and have something to execute before build")
        }
        if (permissions.isNotEmpty()) {
            registeredForPermissions = true
            StateManager.register(PermissionRefreshed::class.java, this)
            permissions.forEach {
                Log.d("ConditionBuilder", "permission: $it")
                permissionGranted(TaskManager.applicationContext(), it)
            }
        }

        eventClass?.let { eventClass ->
            StateManager.register(eventClass, this)
        }
        states.forEach {
            StateManager.register(it.javaClass, this)
        }
        val tmpEventClass = eventClass
        // Evaluates once right away so listeners learn the current conditions without waiting for
        // a change.
        if (tmpEventClass != null) checkStates(StateManager.obtainState(tmpEventClass))
        else checkStates(null)
        return this
    }

    fun tag(tag: String): ConditionBuilder {
        checkBuilt()
        this.tag = tag
        return this
    }


    fun playOneTime(): ConditionBuilder {
        checkBuilt()
        playOneTime = true
        return this
    }

    override fun stateChanged(newState: State) {
        checkStates(newState)
    }

    override fun toString(): String = "ConditionBuilder : $tag"

    fun stopReport() {
        // Only a built builder unregisters; afterwards checkBuilt passes again, so it can be
        // edited and rebuilt.
        if (!built.getAndSet(false)) return
        eventClass?.let { eventClass ->
            StateManager.unregister(eventClass, this)
        }
        states.forEach {
            StateManager.unregister(it.javaClass, this)
        }
        StateManager.unregister(PermissionRefreshed::class.java, this)
    }
}
