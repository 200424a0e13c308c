/*
 * Holds one immutable set of timing and execution settings for a scheduled job and carries it
 * across Android process boundaries as a Parcelable. Instances come from the full constructor,
 * from the bit-mask constructor that swaps chosen arguments for fixed defaults, or from
 * copy$default, which keeps chosen fields of an existing schedule. The static block builds NONE
 * first and derives MANUAL from it. writeToParcel and createFromParcel share one field order,
 * which matches the main constructor's parameter order.
 */
package com.raltatia.sdk.domain.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import sdk.common.domain.schedule.type.ScheduleType;

import java.util.Objects;

public final class Schedule implements Parcelable {

    /**
     * UNSET is plain null, so comparing a reference with it is a null check; NONE, by contrast, is
     * a real instance.
     */
    public static final Schedule UNSET = null;
    public static final Schedule NONE;
    public static final Schedule MANUAL;
    /**
     * Android looks up this static field by the name CREATOR to rebuild a Schedule from a Parcel;
     * the static block sets it.
     */
    public static final Parcelable.Creator CREATOR;

    /**
     * All fields are public and final, so a changed schedule has to be built as a new instance,
     * for example with copy$default.
     */
    public final ScheduleType scheduleType;
    public final long timeAddedInMillis;
    public final long initialDelayInMillis;
    public final long repeatPeriodInMillis;
    public final int repeatCount;
    public final int currentExecutionCount;
    public final long spacingDelayInMillis;
    public final long startingExecutionTime;
    public final long lastSuccessfulExecutionTime;
    public final long scheduleExecutionTime;
    public final boolean backoffEnabled;
    public final boolean rescheduleForTriggers;
    public final boolean manualExecution;
    public final boolean consentRequired;

    public Schedule(ScheduleType scheduleType, long timeAddedInMillis, long initialDelayInMillis, long repeatPeriodInMillis, int repeatCount, long startingExecutionTime, long lastSuccessfulExecutionTime, long scheduleExecutionTime, long spacingDelayInMillis, int currentExecutionCount, boolean backoffEnabled, boolean rescheduleForTriggers, boolean manualExecution, boolean consentRequired) {
        // Only the type is checked; numeric fields accept any value, including the -1 the mask
        // constructor uses as its default time.
        Objects.requireNonNull(scheduleType, "scheduleType");
        this.scheduleType = scheduleType;
        this.timeAddedInMillis = timeAddedInMillis;
        this.initialDelayInMillis = initialDelayInMillis;
        this.repeatPeriodInMillis = repeatPeriodInMillis;
        this.repeatCount = repeatCount;
        this.startingExecutionTime = startingExecutionTime;
        this.lastSuccessfulExecutionTime = lastSuccessfulExecutionTime;
        this.scheduleExecutionTime = scheduleExecutionTime;
        this.spacingDelayInMillis = spacingDelayInMillis;
        this.currentExecutionCount = currentExecutionCount;
        this.backoffEnabled = backoffEnabled;
        this.rescheduleForTriggers = rescheduleForTriggers;
        this.manualExecution = manualExecution;
        this.consentRequired = consentRequired;
    }

    // Each set bit of mask replaces the matching argument with its default value.
    public Schedule(ScheduleType scheduleType, long timeAddedInMillis, long initialDelayInMillis, long repeatPeriodInMillis, int repeatCount, long startingExecutionTime, long lastSuccessfulExecutionTime, long scheduleExecutionTime, long spacingDelayInMillis, int currentExecutionCount, boolean backoffEnabled, boolean rescheduleForTriggers, boolean manualExecution, boolean consentRequired, int mask) {
        // Bits run in parameter order from 1 (scheduleType) to 8192 (consentRequired), fourteen in
        // all, so 16383 sets every bit. Defaults are FIXED_WINDOW, -1 for timeAdded and the three
        // execution times, 0 for delays, period and counts, false for three flags and true for
        // consentRequired. Bit 256 is tested the other way round but has the same effect.
        this((mask & 1) != 0 ? ScheduleType.FIXED_WINDOW : scheduleType,
                (mask & 2) != 0 ? -1L : timeAddedInMillis,
                (mask & 4) != 0 ? 0L : initialDelayInMillis,
                (mask & 8) != 0 ? 0L : repeatPeriodInMillis,
                (mask & 16) != 0 ? 0 : repeatCount,
                (mask & 32) != 0 ? -1L : startingExecutionTime,
                (mask & 64) != 0 ? -1L : lastSuccessfulExecutionTime,
                (mask & 128) != 0 ? -1L : scheduleExecutionTime,
                (mask & 256) == 0 ? spacingDelayInMillis : 0L,
                (mask & 512) != 0 ? 0 : currentExecutionCount,
                (mask & 1024) != 0 ? false : backoffEnabled,
                (mask & 2048) != 0 ? false : rescheduleForTriggers,
                (mask & 4096) != 0 ? false : manualExecution,
                (mask & 8192) != 0 ? true : consentRequired);
    }

    public Schedule() {
        // The null type never reaches the null check: mask 16383 sets bit 1, which swaps it for
        // FIXED_WINDOW, so this yields the all-default schedule with consentRequired true.
        this(null, 0L, 0L, 0L, 0, 0L, 0L, 0L, 0L, 0, false, false, false, false, 16383);
    }

    public final boolean isImmediate() {
        // True only when both the initial delay and the repeat period are under 30000 ms and
        // repeatCount is exactly -1. Delay 5000, period 0, repeatCount -1 is immediate; the
        // schedule from Schedule() has repeatCount 0 and is not.
        return this.initialDelayInMillis < ((long) 30000) && this.repeatPeriodInMillis < ((long) 30000) && this.repeatCount == -1;
    }

    // Each set bit of mask keeps the source schedule's value instead of the matching argument.
    public static Schedule copy$default(Schedule schedule, ScheduleType scheduleType, long timeAddedInMillis, long initialDelayInMillis, long repeatPeriodInMillis, int repeatCount, long startingExecutionTime, long lastSuccessfulExecutionTime, long scheduleExecutionTime, long spacingDelayInMillis, int currentExecutionCount, boolean backoffEnabled, boolean rescheduleForTriggers, boolean manualExecution, boolean consentRequired, int mask) {
        // Bit values match the mask constructor's. For example 12287 is 16383 minus 4096, so every
        // field is kept from the source except manualExecution, which comes from the argument.
        ScheduleType type = (mask & 1) != 0 ? schedule.scheduleType : scheduleType;
        long timeAdded = (mask & 2) != 0 ? schedule.timeAddedInMillis : timeAddedInMillis;
        long initialDelay = (mask & 4) != 0 ? schedule.initialDelayInMillis : initialDelayInMillis;
        long repeatPeriod = (mask & 8) != 0 ? schedule.repeatPeriodInMillis : repeatPeriodInMillis;
        int repeats = (mask & 16) != 0 ? schedule.repeatCount : repeatCount;
        long starting = (mask & 32) != 0 ? schedule.startingExecutionTime : startingExecutionTime;
        long lastSuccessful = (mask & 64) != 0 ? schedule.lastSuccessfulExecutionTime : lastSuccessfulExecutionTime;
        long scheduled = (mask & 128) != 0 ? schedule.scheduleExecutionTime : scheduleExecutionTime;
        long spacingDelay = (mask & 256) != 0 ? schedule.spacingDelayInMillis : spacingDelayInMillis;
        int executions = (mask & 512) != 0 ? schedule.currentExecutionCount : currentExecutionCount;
        boolean backoff = (mask & 1024) != 0 ? schedule.backoffEnabled : backoffEnabled;
        boolean reschedule = (mask & 2048) != 0 ? schedule.rescheduleForTriggers : rescheduleForTriggers;
        boolean manual = (mask & 4096) != 0 ? schedule.manualExecution : manualExecution;
        boolean consent = (mask & 8192) != 0 ? schedule.consentRequired : consentRequired;
        if (schedule == null) {
            throw null;
        }
        // With bit 1 clear the caller's scheduleType is used, so a null argument fails here with
        // the message scheduleType.
        Objects.requireNonNull(type, "scheduleType");
        return new Schedule(type, timeAdded, initialDelay, repeatPeriod, repeats, starting, lastSuccessful, scheduled, spacingDelay, executions, backoff, reschedule, manual, consent);
    }

    @Override
    public final int describeContents() {
        // Zero declares that the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        // The same reference is equal at once; otherwise all fourteen fields must match, the type
        // by Objects.equals and the rest by ==.
        if (this != obj) {
            if (obj instanceof Schedule) {
                Schedule schedule = (Schedule) obj;
                if (Objects.equals(this.scheduleType, schedule.scheduleType)) {
                    if (this.timeAddedInMillis == schedule.timeAddedInMillis) {
                        if (this.initialDelayInMillis == schedule.initialDelayInMillis) {
                            if (this.repeatPeriodInMillis == schedule.repeatPeriodInMillis) {
                                if (this.repeatCount == schedule.repeatCount) {
                                    if (this.spacingDelayInMillis == schedule.spacingDelayInMillis) {
                                        if (this.startingExecutionTime == schedule.startingExecutionTime) {
                                            if (this.lastSuccessfulExecutionTime == schedule.lastSuccessfulExecutionTime) {
                                                if (this.scheduleExecutionTime == schedule.scheduleExecutionTime) {
                                                    if (this.currentExecutionCount == schedule.currentExecutionCount) {
                                                        if (this.backoffEnabled == schedule.backoffEnabled) {
                                                            if (this.rescheduleForTriggers == schedule.rescheduleForTriggers) {
                                                                if (this.manualExecution == schedule.manualExecution) {
                                                                    if (this.consentRequired == schedule.consentRequired) {
                                                                        return true;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        ScheduleType type = this.scheduleType;
        // Uses the same fourteen fields as equals, so equal schedules hash equally. Each long is
        // folded as value XOR (value >>> 32); for -1 that gives 0xFFFFFFFF00000000, which casts to
        // int 0. The running total is multiplied by 31 before each field is added, and int
        // overflow simply wraps.
        int hashCode = (((((((((((((((((((type != null ? type.hashCode() : 0) * 31) + (int) (this.timeAddedInMillis ^ (this.timeAddedInMillis >>> 32))) * 31) + (int) (this.initialDelayInMillis ^ (this.initialDelayInMillis >>> 32))) * 31) + (int) (this.repeatPeriodInMillis ^ (this.repeatPeriodInMillis >>> 32))) * 31) + this.repeatCount) * 31) + (int) (this.startingExecutionTime ^ (this.startingExecutionTime >>> 32))) * 31) + (int) (this.lastSuccessfulExecutionTime ^ (this.lastSuccessfulExecutionTime >>> 32))) * 31) + (int) (this.scheduleExecutionTime ^ (this.scheduleExecutionTime >>> 32))) * 31) + (int) (this.spacingDelayInMillis ^ (this.spacingDelayInMillis >>> 32))) * 31) + this.currentExecutionCount) * 31;
        // Booleans add 1 for true and 0 for false, continuing the same multiply-by-31 chain.
        int backoff = this.backoffEnabled ? 1 : 0;
        int withBackoff = (hashCode + backoff) * 31;
        int reschedule = this.rescheduleForTriggers ? 1 : 0;
        int withReschedule = (withBackoff + reschedule) * 31;
        int manual = this.manualExecution ? 1 : 0;
        int withManual = (withReschedule + manual) * 31;
        int consent = this.consentRequired ? 1 : 0;
        return withManual + consent;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Schedule(scheduleType=");
        builder.append(this.scheduleType);
        builder.append(", timeAddedInMillis=");
        builder.append(this.timeAddedInMillis);
        builder.append(", initialDelayInMillis=");
        builder.append(this.initialDelayInMillis);
        builder.append(", repeatPeriodInMillis=");
        builder.append(this.repeatPeriodInMillis);
        builder.append(", repeatCount=");
        builder.append(this.repeatCount);
        builder.append(", startingExecutionTime=");
        builder.append(this.startingExecutionTime);
        builder.append(", lastSuccessfulExecutionTime=");
        builder.append(this.lastSuccessfulExecutionTime);
        builder.append(", scheduleExecutionTime=");
        builder.append(this.scheduleExecutionTime);
        builder.append(", spacingDelayInMillis=");
        builder.append(this.spacingDelayInMillis);
        builder.append(", currentExecutionCount=");
        builder.append(this.currentExecutionCount);
        builder.append(", backoffEnabled=");
        builder.append(this.backoffEnabled);
        builder.append(", rescheduleForTriggers=");
        builder.append(this.rescheduleForTriggers);
        builder.append(", manualExecution=");
        builder.append(this.manualExecution);
        builder.append(", consentRequired=");
        builder.append(this.consentRequired);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        Objects.requireNonNull(parcel, "parcel");
        // The type travels as its name string and is read back with ScheduleType.valueOf; the
        // write order here must match the read order in createFromParcel, so adding a field means
        // changing both.
        parcel.writeString(this.scheduleType.name());
        parcel.writeLong(this.timeAddedInMillis);
        parcel.writeLong(this.initialDelayInMillis);
        parcel.writeLong(this.repeatPeriodInMillis);
        parcel.writeInt(this.repeatCount);
        parcel.writeLong(this.startingExecutionTime);
        parcel.writeLong(this.lastSuccessfulExecutionTime);
        parcel.writeLong(this.scheduleExecutionTime);
        parcel.writeLong(this.spacingDelayInMillis);
        parcel.writeInt(this.currentExecutionCount);
        // Booleans go out as int 1 or 0; createFromParcel turns any nonzero int back into true.
        parcel.writeInt(this.backoffEnabled ? 1 : 0);
        parcel.writeInt(this.rescheduleForTriggers ? 1 : 0);
        parcel.writeInt(this.manualExecution ? 1 : 0);
        parcel.writeInt(this.consentRequired ? 1 : 0);
    }

    public static final class ScheduleCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            Objects.requireNonNull(parcel, "in");
            // Java evaluates arguments left to right, so these reads run in exactly the order
            // writeToParcel wrote them, which is also the constructor's parameter order.
            return new Schedule(ScheduleType.valueOf(parcel.readString()), parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readInt(), parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readInt(), parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0);
        }

        @Override
        public final Object[] newArray(int size) {
            // Returns a Schedule array of the requested size with every slot null, the typed array
            // Parcelable.Creator asks for.
            return new Schedule[size];
        }
    }

    static {
        // Mask 4067 sets bits 1, 2, 32, 64, 128, 256, 512, 1024 and 2048, so NONE is FIXED_WINDOW
        // with -1 times, zero delays and counts and all flags false; clear bit 8192 lets the false
        // consentRequired through, unlike Schedule().
        Schedule schedule = new Schedule(null, 0L, 0L, 0L, 0, 0L, 0L, 0L, 0L, 0, false, false, false, false, 4067);
        NONE = schedule;
        // MANUAL is built after NONE because it copies it; mask 12287 keeps every NONE field
        // except manualExecution, so MANUAL differs only by manualExecution true.
        MANUAL = copy$default(schedule, null, 0L, 0L, 0L, 0, 0L, 0L, 0L, 0L, 0, false, false, true, false, 12287);
        CREATOR = new ScheduleCreator();
    }
}
