/*
 * Plain mutable holder; its fields default to 0 and null until set.
 */
package unnamed;

/**
 * One entry of PlayerCounterApi.updateCounters: the count delta for one player's counter.
 */
public final class CounterUpdate
{
    public int playerId;
    public String counterMasterName;
    public int countDelta;
}
