/*
 * Queues file transfers between the local disk and the FTP server and runs them one at a time on a
 * background thread started by start(). run() polls the list every 500 ms and picks the first
 * action in state 0. process() then connects, copies the data, sets state 4 on success or 3 on
 * failure and notifies observers. Processed actions stay in the list, and only their state keeps
 * them from being picked again.
 */
package org.galbetec.ihm.ftp;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.apache.commons.net.io.CopyStreamAdapter;
import org.apache.commons.net.io.Util;
import org.galbetec.util.FTPBrowser;
import org.galbetec.util.HPConf;

public class FTPTransfertMgr implements Runnable {
	
	
	private static FTPTransfertMgr instance = new FTPTransfertMgr();
	 
	public static FTPTransfertMgr shareInstance() {
		return instance;
	}
	
	private Vector<FTPTransfertAction> transfertActions = new Vector<FTPTransfertAction>();
	
	private FTPTransfertMgr(){}
	
	
	public void start(){
		new Thread(this,"FTPTRANSFERT").start();
	}
	
	public void add(FTPTransfertAction act){
		synchronized (transfertActions) {
			transfertActions.add(act);	
		}
	}
	
	public void remove(FTPTransfertAction act){
		synchronized (transfertActions) {
			transfertActions.remove(act);
		}		
	}
	
	public Vector getTransfertActions(){
		Vector rtrn;
		synchronized (transfertActions) {
			// Returns a copy, so callers can iterate it without holding the lock while the worker
			// thread changes the list.
			rtrn = (Vector) transfertActions.clone();
		}
		return rtrn;
	}
	
	public FTPTransfertAction getTransfertAction(int index){
		FTPTransfertAction rtrn;
		synchronized (transfertActions) {
			rtrn = transfertActions.get(index);
		}
		return rtrn;
	}
	public int getTransfertActionsCount(){
		int count = 0;
		synchronized (transfertActions) {
			count = transfertActions.size();
		}
		return count;
	}
	
	@Override
	public void run() {
		while(true){
			FTPTransfertAction toTransfert = null; 
			synchronized (transfertActions) {
			   for(int i =0;i<transfertActions.size();i++){
					FTPTransfertAction act = transfertActions.get(i);
					// The lock is released before process() runs, so add and remove are not
					// blocked for the length of a transfer.
					if(act.getState() == 0){
						toTransfert = act;
						break;
					}
				}
			}
			if(toTransfert!=null){
				process(toTransfert);
			}else
				try {Thread.sleep(500);} catch (InterruptedException e) {}
		}
	}
	
	public void process(final FTPTransfertAction act){
		final FTPBrowser ftpClient = new FTPBrowser();
		InputStream in = null;
		OutputStream out = null;
		try{
			ftpClient.login(HPConf.getString(HPConf.FTP_HOST), "freebox", HPConf.getString(HPConf.FTP_PASSWD));
			int bufferSize = 32768;
			// Direction 0 uploads the local file to the FTP path; any other value downloads the
			// FTP path to the local file.
			if(act.getDirection()==0){
				in = new FileInputStream(act.getLocalFile());
			}else
				in = ftpClient.getInputStream(act.getFtpPath());
			if(act.getDirection() == 0){
				out = new BufferedOutputStream(ftpClient.getOutputStream(act.getFtpPath()),bufferSize);
			}else
				out = new FileOutputStream(act.getLocalFile());
			
			act.setState(1);
			act.setStartTime(System.currentTimeMillis());
			// -1 marks the stream size as unknown. Progress is stored on every chunk, but
			// observers are notified at most about once a second.
			Util.copyStream(in,out,bufferSize,-1,new CopyStreamAdapter(){
					long lastUpdate = 0;
					public void bytesTransferred(long totalBytesTransferred, int bytesTransferred,long streamSize){
						act.setTransfertLength(totalBytesTransferred);
						if(System.currentTimeMillis() - lastUpdate > 1000){
							act.notifyObservers(act);
							lastUpdate = System.currentTimeMillis();
						}
					}
				},false);
			
			out.flush();
			out.close();
			in.close();
			// The pending FTP command is completed only after both streams are closed.
			ftpClient.completePendingCommand();
			ftpClient.close();
			// Only an action still in state 1 moves to 4, so a state set elsewhere during the copy
			// is kept.
			if(act.getState() == 1){
				act.setState(4);
			}
		}catch (Exception e){
			e.printStackTrace();
			act.setState(3);
		}finally{
			// After a failure the streams and the connection are closed here; after a success,
			// closing them again does nothing.
			try{
				if(out != null)
					out.close();
			}catch (IOException e){}
			try{
				if(in != null)
					in.close();
			}catch (IOException e){}
			try{
				ftpClient.close();
			}catch (IOException e){}
		}
		// Reached after both success and failure, so observers always see the final state.
		act.notifyObservers(act);
	}
	
	
}
