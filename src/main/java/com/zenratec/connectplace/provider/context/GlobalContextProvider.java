/*
 * Merges individual context providers, currently only motion, into one Context and pushes it to
 * its own listeners. A single instance is created through the Builder or initInstance and read
 * with getInstance. Updates from providers are ignored until updateParameters has run; that call
 * applies parameters, reloads saved provider state when some state was saved before, and starts or
 * stops each provider. After that, every provider update is saved to the data holder and the
 * merged Context is sent to all listeners.
 */
package com.zenratec.connectplace.provider.context;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.ParameterUpdater;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.zenratec.connectplace.provider.context.model.Context;
import com.zenratec.connectplace.provider.context.model.ContextListener;
import com.zenratec.connectplace.provider.context.model.ContextParameters;

import java.util.ArrayList;
import java.util.List;

public class GlobalContextProvider implements ContextProvider<Context>, ContextListener<Object>, ParameterUpdater<ContextParameters> {

    public static final String TAG = "GlobalContextProvider";
    private static GlobalContextProvider INSTANCE;

    /**
     * Data holder flag that is set once any provider state has been saved; updateParameters only
     * loads saved state when it is true.
     */
    private static final String IS_ONE_DATA_SAVED = "com.ct.globalContextProvider.isOneDataSave";

    private final List<ContextListener<Context>> contextListeners;
    private final List<ContextProvider<?>> contextProviders;
    private final DataHolder dataHolder;

    private MotionContextProvider motionContextProvider;

    private boolean isUpdateParametersDone;

    public static class Builder {
        private android.content.Context context;
        private DataHolder dataHolder;

        public Builder setContext(android.content.Context context) {
            this.context = context;
            return this;
        }

        public Builder setDataHolder(DataHolder dataHolder) {
            this.dataHolder = dataHolder;
            return this;
        }

        public void build() {
            // The Builder checks that context and data holder are set; initInstance creates the
            // instance without those checks.
            if (INSTANCE == null) {
                if (context != null) {
                    if (dataHolder != null) {
                        INSTANCE = new GlobalContextProvider(context, dataHolder);
                    } else
                        throw new RuntimeException("The data holder must be defined");
                } else
                    throw new RuntimeException("The context must be defined");
            } else {
                Logger.w(TAG, "The instance has been already initiated");
            }
        }
    }

    protected GlobalContextProvider(android.content.Context context, DataHolder dataHolder) {
        this.motionContextProvider = new MotionContextProvider(context);
        this.contextListeners = new ArrayList<>();
        this.contextProviders = new ArrayList<>();
        this.dataHolder = dataHolder;
        registerToContexts();
        isUpdateParametersDone = false;
    }

    public static GlobalContextProvider initInstance(android.content.Context context, DataHolder dataHolder) {
        if (INSTANCE == null) {
            INSTANCE = new GlobalContextProvider(context, dataHolder);
        }
        return INSTANCE;
    }

    public static GlobalContextProvider getInstance() {
        if (null != INSTANCE) {
            return INSTANCE;
        }
        throw new RuntimeException("The singleton instance must be initiate using the init method");
    }

    private void registerToContexts() {
        // Raw cast, because this class listens with type Object while the motion provider expects
        // a listener of MotionContext.
        this.motionContextProvider.registerContextListener((ContextListener) this);
        contextProviders.add(motionContextProvider);
    }

    boolean isUpdateParametersDone() {
        return isUpdateParametersDone;
    }


    public void setUpdateParametersDone(boolean updateParametersDone) {
        isUpdateParametersDone = updateParametersDone;
    }

    @Override
    public void start() {
        // The global provider only combines providers; start, stop, load and save throw so they
        // are run on the inner providers instead.
        throw new RuntimeException("Must not be called at the GlobalContextProvider");
    }

    @Override
    public void stop() {
        throw new RuntimeException("Must not be called at the GlobalContextProvider");
    }

    @Override
    public Context getLastContext() {
        // Builds a new Context on each call from the motion provider's last value, which can be
        // null before any motion is known.
        return new Context(this.motionContextProvider.getLastContext());
    }

    public MotionContextProvider getMotionContextProvider() {
        return motionContextProvider;
    }

    @Override
    public void registerContextListener(ContextListener<Context> contextListener) {
        contextListeners.add(contextListener);
    }

    @Override
    public void onContextUpdate(ContextProvider<Object> contextProvider, Object o) {
        if (isUpdateParametersDone) {
            // Only the provider that reported the change writes its state, and the flag is written
            // with it so later startups reload it.
            contextProvider.save(dataHolder);
            dataHolder.putBoolean(IS_ONE_DATA_SAVED, true);
            dataHolder.apply();
            notifyListeners();
        }
    }

    private void notifyListeners() {
        Context context = getLastContext();
        for (ContextListener<Context> contextContextListener : contextListeners) {
            contextContextListener.onContextUpdate(this, context);
        }
    }

    @Override
    public void updateParameters(ContextParameters contextParameters) {
        Logger.d(TAG, "update parameters");
        // Motion parameters must be set before the loop, because the motion provider's load and
        // isEnabled read them. On the first call, a load notifies this class while
        // isUpdateParametersDone is still false, so nothing is saved until the loop ends.
        this.motionContextProvider.updateParameters(contextParameters.getMotionParameters());
        boolean isOneDataSaved = dataHolder.getBoolean(IS_ONE_DATA_SAVED);
        for (ContextProvider<?> contextProvider : contextProviders) {
            if (isOneDataSaved) {
                contextProvider.load(dataHolder);
            }
            if (contextProvider.isEnabled()) {
                contextProvider.start();
            } else {
                contextProvider.stop();
            }
        }
        isUpdateParametersDone = true;
        if (isOneDataSaved) {
            // Sends the reloaded context once; when nothing was saved yet, listeners wait for the
            // first real update.
            notifyListeners();
        }
    }

    @Override
    public void load(DataHolder dataHolder) {
        throw new RuntimeException("Must not be called at the GlobalContextProvider");
    }

    @Override
    public void save(DataHolder dataHolder) {
        throw new RuntimeException("Must not be called at the GlobalContextProvider");
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
