package com.garmetec.openadr;

import com.garmetec.openadr.util.BThreadPool;
import com.garmetec.openadr.ven.BOadrVen;
import com.garmetec.openadr.ven.BOadrVen2A;
import com.garmetec.openadr.ven.BOadrVen2B;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.baja.license.Feature;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;
import javax.baja.util.BIRestrictedComponent;
import javax.baja.util.Lexicon;

/**
 * Station service that tracks VEN licence and configuration counts and owns two executors: a
 * bounded thread pool sized from the threadPool property and a single-thread executor. Both are
 * exposed through public fields and getters.
 */
@NiagaraType
@NiagaraProperties({
        // The licensed count is a String so it can hold "Unlimited" as well as a number. The used
        // and configured counts are transient, so they are recomputed at runtime and never saved
        // with the station.
        @NiagaraProperty(name = "numberOfVensLicensed", type = "String", defaultValue = "", flags = Flags.READONLY),
        @NiagaraProperty(name = "numberOfVenLicensesUsed", type = "int", defaultValue = "0", flags = Flags.READONLY | Flags.TRANSIENT),
        @NiagaraProperty(name = "numberOfVen2AsConfigured", type = "int", defaultValue = "0", flags = Flags.READONLY | Flags.TRANSIENT),
        @NiagaraProperty(name = "numberOfVen2BsConfigured", type = "int", defaultValue = "0", flags = Flags.READONLY | Flags.TRANSIENT),
        @NiagaraProperty(name = "threadPool", type = "BThreadPool", defaultValue = "new BThreadPool()")
})

public final class BOadrService extends BAbstractService implements BIRestrictedComponent {


    /**
     * Slot for the {@code numberOfVensLicensed} property.
     */
    public static final Property numberOfVensLicensed = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code numberOfVensLicensed} property.
     *
     * @see com.garmetec.openadr.BOadrService#numberOfVensLicensed
     */
    public String getNumberOfVensLicensed() {
        return getString(numberOfVensLicensed);
    }

    /**
     * Set the {@code numberOfVensLicensed} property.
     *
     * @see com.garmetec.openadr.BOadrService#numberOfVensLicensed
     */
    public void setNumberOfVensLicensed(String v) {
        setString(numberOfVensLicensed, v, null);
    }

    /**
     * Slot for the {@code numberOfVenLicensesUsed} property.
     */
    public static final Property numberOfVenLicensesUsed = newProperty(Flags.READONLY | Flags.TRANSIENT, 0, null);

    /**
     * Get the {@code numberOfVenLicensesUsed} property.
     *
     * @see com.garmetec.openadr.BOadrService#numberOfVenLicensesUsed
     */
    public int getNumberOfVenLicensesUsed() {
        return getInt(numberOfVenLicensesUsed);
    }

    /**
     * Set the {@code numberOfVenLicensesUsed} property.
     *
     * @see com.garmetec.openadr.BOadrService#numberOfVenLicensesUsed
     */
    public void setNumberOfVenLicensesUsed(int v) {
        setInt(numberOfVenLicensesUsed, v, null);
    }

    /**
     * Slot for the {@code numberOfVen2AsConfigured} property.
     */
    public static final Property numberOfVen2AsConfigured = newProperty(Flags.READONLY | Flags.TRANSIENT, 0, null);

    /**
     * Get the {@code numberOfVen2AsConfigured} property.
     *
     * @see com.garmetec.openadr.BOadrService#numberOfVen2AsConfigured
     */
    public int getNumberOfVen2AsConfigured() {
        return getInt(numberOfVen2AsConfigured);
    }

    /**
     * Set the {@code numberOfVen2AsConfigured} property.
     *
     * @see com.garmetec.openadr.BOadrService#numberOfVen2AsConfigured
     */
    public void setNumberOfVen2AsConfigured(int v) {
        setInt(numberOfVen2AsConfigured, v, null);
    }

    /**
     * Slot for the {@code numberOfVen2BsConfigured} property.
     */
    public static final Property numberOfVen2BsConfigured = newProperty(Flags.READONLY | Flags.TRANSIENT, 0, null);

    /**
     * Get the {@code numberOfVen2BsConfigured} property.
     *
     * @see com.garmetec.openadr.BOadrService#numberOfVen2BsConfigured
     */
    public int getNumberOfVen2BsConfigured() {
        return getInt(numberOfVen2BsConfigured);
    }

    /**
     * Set the {@code numberOfVen2BsConfigured} property.
     *
     * @see com.garmetec.openadr.BOadrService#numberOfVen2BsConfigured
     */
    public void setNumberOfVen2BsConfigured(int v) {
        setInt(numberOfVen2BsConfigured, v, null);
    }

    /**
     * Slot for the {@code threadPool} property.
     */
    public static final Property threadPool = newProperty(0, new BThreadPool(), null);

    /**
     * Get the {@code threadPool} property.
     *
     * @see com.garmetec.openadr.BOadrService#threadPool
     */
    public BThreadPool getThreadPool() {
        return (BThreadPool) get(threadPool);
    }

    /**
     * Set the {@code threadPool} property.
     *
     * @see com.garmetec.openadr.BOadrService#threadPool
     */
    public void setThreadPool(BThreadPool v) {
        set(threadPool, v, null);
    }

    //region Type
    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BOadrService.class);
    //endregion Type

    private static Type[] serviceTypes = {BOadrService.TYPE};

    //region Service stuff
    public Type[] getServiceTypes() {
        return serviceTypes;
    }

    // Refreshes the VEN counts, applies lexicon display names, then builds the executors. Any
    // exception is printed and faults the service with its text, which its VENs take as their
    // fault cause. If the failure happens before the executors are built, both fields stay null.
    public void serviceStarted() throws Exception {
        try {
            updateVenCounts();
            setDisplayName(numberOfVensLicensed, BFormat.make("%lexicon(openAdr:service.prop.numVenslicensed)%"), Context.NULL);
            setDisplayName(numberOfVen2AsConfigured, BFormat.make("%lexicon(openAdr:service.prop.numVens2AConfigured)%"), Context.NULL);
            setDisplayName(numberOfVen2BsConfigured, BFormat.make("%lexicon(openAdr:service.prop.numVens2BConfigured)%"), Context.NULL);
            setDisplayName(threadPool, BFormat.make("%lexicon(openAdr:service.prop.threadPool)%"), Context.NULL);
            // Core size is minThreads, maximum is maxThreads, and idle threads above core time out
            // after threadIdleTimeout seconds. With a bounded queue, extra threads start only once
            // the queue is full. Example: min 2, max 5, queue 10 gives 2 busy threads, then 10
            // queued tasks; tasks 13 to 15 add threads and task 16 is rejected. A queue size below
            // 1, or max below min, throws IllegalArgumentException, which the catch below reports.
            threadPoolExecutor = new ThreadPoolExecutor(
                    getThreadPool().getMinThreads(), getThreadPool().getMaxThreads(),
                    getThreadPool().getThreadIdleTimeout().getSeconds(),
                    TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(getThreadPool().getWorkQueueSize()),
                    Executors.defaultThreadFactory());
            // Core threads are started now rather than on the first submitted task.
            threadPoolExecutor.prestartAllCoreThreads();
            // Tasks given to this executor run one at a time, in submission order.
            singleThreadExecutor = Executors.newSingleThreadExecutor();
            configOk();
        } catch (Exception e) {
            e.printStackTrace();
            configFail(e.toString());
        }
    }

    public void serviceStopped() throws Exception {
    }

    //endregion

    @SuppressWarnings("deprecation")
    public void changed(Property property, Context context) {
        // Enabling or disabling the service is pushed to every direct BOadrVen child.
        if (property == getProperty("enabled")) {
            if (getEnabled()) {
                enableVens(true);
            } else {
                enableVens(false);
            }
        }
        // A change to the licensed count re-reads "ven.limit" from the licence feature. Any
        // failure, including a missing feature, records "0".
        if (property == numberOfVensLicensed) {
            //update numberOfVensLicensed
            try {
                Feature feature = Sys.getLicenseManager().getFeature("Tridium", "openADR2b");
                updateNumberOfVensLicensed(feature.get("ven.limit"));
            } catch (Exception e) {
                updateNumberOfVensLicensed("0");
            }
        }
    }

    private void enableVens(boolean state) {
        BOadrVen[] vens = getChildren(BOadrVen.class);
        for (BOadrVen ven : vens) {
            ven.setEnabled(state);
        }
    }

    // A null limit leaves the current value unchanged. "none" in any case becomes "Unlimited".
    // Numbers are trimmed and normalised, so " 025 " becomes "25". Anything else becomes "0".
    private void updateNumberOfVensLicensed(String venLimitStr) {
        if (venLimitStr != null) {
            if (venLimitStr.equalsIgnoreCase("none")) {
                setNumberOfVensLicensed("Unlimited");
            } else {
                try {
                    int limit = Integer.parseInt(venLimitStr.trim());
                    setNumberOfVensLicensed("" + limit);
                } catch (NumberFormatException e) {
                    setNumberOfVensLicensed("0");
                }
            }
        }
    }

    // Converts the licensed count back to an int. "Unlimited" is matched in any case, and any
    // other text that does not parse yields 0. Example: with 7 licences in use, "Unlimited"
    // returns 107.
    public int getIntNumberOfVensLicensed() {
        int venLimit = 0;
        if (getNumberOfVensLicensed().equalsIgnoreCase("Unlimited")) {
            // an unlimited licence always leaves headroom above the licences in use
            venLimit = getNumberOfVenLicensesUsed() + 100;
        } else {
            try {
                venLimit = Integer.parseInt(getNumberOfVensLicensed());
            } catch (NumberFormatException e) {
                venLimit = 0;
            }
        }
        return venLimit;
    }

    // Looks up the licence feature, stores its ven.limit through updateNumberOfVensLicensed and
    // returns the feature.
    public Feature getLicenseFeature() {
        Feature feature = null;
        try {
            feature = Sys.getLicenseManager().getFeature("Tridium", "openADR2b");
        } catch (Exception e) {
            updateNumberOfVensLicensed("0");
        }
        feature = Sys.getLicenseManager().getFeature("Tridium", "openADR2b");
        updateNumberOfVensLicensed(feature.get("ven.limit"));
        return feature;
    }

    public int getLicensesUsed() {
        return this.licensesUsed;
    }

    // Keeps the field and the transient property in step. getIntNumberOfVensLicensed reads the
    // property, not the field.
    public void setLicensesUsed(int licensesUsed) {
        this.licensesUsed = licensesUsed;
        setNumberOfVenLicensesUsed(licensesUsed);
    }

    /*
     * Threading and ExecutorService stuff
     */
    public ThreadPoolExecutor getThreadPoolExecutor() {
        return threadPoolExecutor;
    }

    public void setThreadPoolExecutor(ThreadPoolExecutor threadPoolExecutor) {
        this.threadPoolExecutor = threadPoolExecutor;
    }

    public void started() throws Exception //called when the service goes to a running state from a stopped state
    {
        //verify that the service is running before proceeding
        if (!isRunning()) return;
    }

    public void stopped() throws Exception //called when the service goes to a stopped state from a running state
    {
        // Shutdown refuses new tasks but lets queued ones finish, and returns without waiting for
        // them. An executor that a failed start never built is skipped.
        if (threadPoolExecutor != null) threadPoolExecutor.shutdown();
        if (singleThreadExecutor != null) singleThreadExecutor.shutdown();
    }

    @Override
    public void added(Property property, Context context) {
        super.added(property, context);

        // Only 2A and 2B VEN slots affect the counts. The check uses is(), so subtypes are counted
        // too.
        if (property.getType().is(BOadrVen2A.TYPE) || property.getType().is(BOadrVen2B.TYPE)) {
            updateVenCounts();
        }
    }

    @Override
    public void removed(Property property, BValue oldValue, Context context) {
        super.removed(property, oldValue, context);

        if (property.getType().is(BOadrVen2A.TYPE) || property.getType().is(BOadrVen2B.TYPE)) {
            updateVenCounts();
        }
        updateVenCounts();
    }

    // Counts only direct children of the service, not VENs nested deeper.
    public void updateVenCounts() {
        BOadrVen2A[] ven2As = getChildren(BOadrVen2A.class);
        setNumberOfVen2AsConfigured(ven2As.length);

        BOadrVen2B[] ven2Bs = getChildren(BOadrVen2B.class);
        setNumberOfVen2BsConfigured(ven2Bs.length);
    }

    /**
     * Gets the icon for the component
     */
    public BIcon getIcon() {
        return icon;
    }

    private static final BIcon icon = BIcon.make("module://openAdr/resources/icons/service2.png");

    private boolean licensed = false;
    private int licensesUsed = 0;
    public ThreadPoolExecutor threadPoolExecutor = null;
    public ExecutorService singleThreadExecutor = null;
    protected static Lexicon lexicon = Lexicon.make("openAdr");

    public static final Logger log = Logger.getLogger("openAdr.service");

}
