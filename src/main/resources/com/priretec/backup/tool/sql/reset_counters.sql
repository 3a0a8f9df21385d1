-- Resets the counters of the site's Jet database; expects a table Counters with a column CounterValue.
UPDATE Counters SET CounterValue = 0;
