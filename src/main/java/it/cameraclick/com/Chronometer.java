package it.cameraclick.com;

import java.io.Serializable;

/**
 * Stopwatch. contatore holds the time from finished runs, and avviato_a is when the current run
 * began.
 */
public final class Chronometer implements Serializable{
	 private static final long serialVersionUID = 1L;

    private long contatore = 0; 
    
    //TRUE se il cronometro sta incrementando, FALSE altrimenti. 
    private boolean avanzando; 
    
    private long avviato_a; 
    
    //Inizializza il cronometro 
    public Chronometer() { 
            reset(); 
    } 



    //Ripristina il cronometro.  
    public final void reset() { 
            synchronized (this){ 
                    contatore =0; 
                    avanzando = false; 
            } 
    } 


    //Inizia l'incremento del cronometro.  
    public void start() { 
            synchronized (this){ 
                    avviato_a = System.currentTimeMillis(); 
                    avanzando = true; 
            } 
    } 


    //Ferma il cronometro.  
    public void pause() { 
            synchronized (this){ 
                    // Adds the current run. Called before any start(), avviato_a is still 0.
                    contatore += System.currentTimeMillis() - avviato_a; 
                    avanzando = false; 
            } 
    } 


    //Ripristina e avvia il cronometro.  
    public void restart() { 
        // reset() and start() each take the lock on their own, so a read() between them sees 0.
        reset(); 
        start(); 
    } 


    //Restituisce il valore attuale del cronometro, in millisecondi.
     
    public long read() { 
            synchronized (this){ 
                    if (avanzando)  
                            return contatore+System.currentTimeMillis() - avviato_a;  
                            else return contatore; 
            } 
    } 

    //Restituisce il valore attuale del cronometro sotto forma di stringa.  
    @Override 
    public String toString() { 
            return "" + read(); 
    } 
}
